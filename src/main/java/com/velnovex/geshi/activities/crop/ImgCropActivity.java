/*
 * Picks one image, cuts it into a 3×3 grid of equal pieces, saves each piece as a PNG in
 * Constant.DEST_FILE_DIR and shows the nine in a three-column grid. start opens the album and
 * passes the chosen Photo as param_img. initData reads it back, and initView decodes, cuts and
 * saves before it builds the list. The pieces list is filled once and is what the adapter shows.
 */
package com.velnovex.geshi.activities.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.velnovex.geshi.R;
import com.velnovex.geshi.base.BaseActivity;
import com.velnovex.geshi.constant.Constant;
import com.velnovex.geshi.databinding.ActivityImgCropBinding;
import com.velnovex.geshi.databinding.ItemCropImgThreeBinding;
import com.velnovex.geshi.utils.BitmapUtils;
import com.velnovex.geshi.utils.GlideEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 九宫格切图
public class ImgCropActivity extends BaseActivity<ActivityImgCropBinding> {

    public Photo selImg;
    public final List<Bitmap> pieces = new ArrayList<>();

    public static void start(Activity act) {
        EasyPhotos.createAlbum(act, true, false, GlideEngine.getInstance())
                .setFileProviderAuthority("com.velnovex.geshi.fileprovider")
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // If the user cancels or picks nothing, no screen is opened.
                        if (photos.size() > 0) {
                            Intent intent = new Intent(act, ImgCropActivity.class);
                            intent.putExtra("param_img", photos.get(0));
                            act.startActivity(intent);
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_img_crop;
    }

    @Override
    public void initData() {
        selImg = getIntent().getParcelableExtra("param_img");
    }

    @Override
    public void initView() {
        initStatusBar(R.color.color_page_bg, true);
        binding.navigation.tvTitle.setText("九宫格切图");
        binding.navigation.btnBack.setOnClickListener(v -> finish());

        // Row by row, each piece a third of the width and a third of the height.
        Bitmap src = BitmapFactory.decodeFile(selImg.path);
        // Integer division drops any remainder: a 1000×760 image gives 333×253 pieces, leaving the
        // last 1 px column and the last 1 px row out of every piece.
        int w = src.getWidth() / 3, h = src.getHeight() / 3;
        // One timestamp is shared by all nine names so a single run's files sort together; the
        // suffix 1 to 9 follows reading order.
        long time = System.currentTimeMillis();
        for (int i = 0; i < 9; i++) {
            // i % 3 picks the column and i / 3 picks the row, so piece 5 (i = 4) starts at (w, h),
            // the centre cell.
            Bitmap piece = Bitmap.createBitmap(src, i % 3 * w, i / 3 * h, w, h);
            pieces.add(piece);
            File outputFile = new File(Constant.DEST_FILE_DIR, time + "_九宫格_" + (i + 1) + ".png");
            BitmapUtils.saveBitmap(outputFile.getAbsolutePath(), piece, Bitmap.CompressFormat.PNG);
        }
        ToastUtils.showLong("处理成功并保存到" + Constant.DEST_FILE_DIR);

        // Three columns place each piece in the grid position it was cut from.
        binding.rvImg.setLayoutManager(new GridLayoutManager(this, 3));
        binding.rvImg.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // onBindViewHolder casts the item root to ImageView, so the item layout's root
                // view must be an ImageView.
                return new RecyclerView.ViewHolder(ItemCropImgThreeBinding.inflate(getLayoutInflater(), parent, false).getRoot()) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((ImageView) holder.itemView).setImageBitmap(pieces.get(position));
            }

            @Override
            public int getItemCount() {
                return pieces.size();
            }
        });
    }
}
