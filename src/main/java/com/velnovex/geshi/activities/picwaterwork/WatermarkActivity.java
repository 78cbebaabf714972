/*
 * Picks one image and previews it. After the user enters text and a colour in TextWatermarkDialog,
 * it stamps that text onto the image, saves the result as a PNG and opens it in
 * ImagePreviewActivity. start passes the chosen Photo as param_img, which initData reads back.
 * Each watermark decodes the original file again, so adding text twice gives two separate outputs
 * with one watermark each, not one stacked image.
 */
package com.velnovex.geshi.activities.picwaterwork;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.blankj.utilcode.util.ToastUtils;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.velnovex.geshi.R;
import com.velnovex.geshi.activities.common.ImagePreviewActivity;
import com.velnovex.geshi.base.BaseActivity;
import com.velnovex.geshi.constant.Constant;
import com.velnovex.geshi.database.Work;
import com.velnovex.geshi.databinding.ActivityWatermarkBinding;
import com.velnovex.geshi.utils.BitmapUtils;
import com.velnovex.geshi.utils.GlideEngine;
import com.velnovex.geshi.widget.TextWatermarkDialog;

import java.io.File;
import java.util.ArrayList;

// 图片加水印
public class WatermarkActivity extends BaseActivity<ActivityWatermarkBinding> {

    public Photo selImg;

    public static void start(Activity act) {
        EasyPhotos.createAlbum(act, true, false, GlideEngine.getInstance())
                .setFileProviderAuthority("com.velnovex.geshi.fileprovider")
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // If the user cancels or picks nothing, no screen is opened.
                        if (photos.size() > 0) {
                            Intent intent = new Intent(act, WatermarkActivity.class);
                            intent.putExtra("param_img", photos.get(0));
                            act.startActivity(intent);
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_watermark;
    }

    @Override
    public void initData() {
        selImg = getIntent().getParcelableExtra("param_img");
    }

    @Override
    public void initView() {
        initStatusBar(R.color.color_page_bg, true);
        binding.navigation.tvTitle.setText("图片加水印");
        binding.navigation.btnBack.setOnClickListener(v -> finish());
        binding.ivImg.setImageBitmap(BitmapFactory.decodeFile(selImg.path));
        binding.btnAddText.setOnClickListener(v -> {
            TextWatermarkDialog textWatermarkDialog = new TextWatermarkDialog(mActivity);
            textWatermarkDialog.show();
            textWatermarkDialog.setOnButtonClickListener((dialog, text, color) -> {
                dialog.dismiss();
                // The text is first drawn into its own bitmap in the chosen colour, which
                // addWatermark then places onto the picture.
                addWatermark(BitmapUtils.textAsBitmap(this, 50, color, null, text, 255));
            });
        });
    }

    // The text goes in the bottom-right corner of a copy of the picked picture.
    public final void addWatermark(Bitmap textBitmap) {
        // Decoded bitmaps are immutable by default, so a mutable ARGB_8888 copy is made for the
        // Canvas to draw on.
        Bitmap bitmap = BitmapFactory.decodeFile(selImg.path).copy(Bitmap.Config.ARGB_8888, true);
        // The text sits 20 px from the right and bottom edges, and Math.max pins it to 0 when it
        // is too big for that; for example, 300 px wide text on a 250 px wide image starts at x =
        // 0.
        new Canvas(bitmap).drawBitmap(textBitmap, Math.max(0, bitmap.getWidth() - textBitmap.getWidth() - 20),
                Math.max(0, bitmap.getHeight() - textBitmap.getHeight() - 20), null);
        File outputFile = new File(Constant.DEST_FILE_DIR, System.currentTimeMillis() + "_图片水印.png");
        BitmapUtils.saveBitmap(outputFile.getAbsolutePath(), bitmap, Bitmap.CompressFormat.PNG);
        // The preview is replaced with the stamped copy, but the next watermark still starts from
        // the file at selImg.path.
        binding.ivImg.setImageBitmap(bitmap);
        ToastUtils.showLong("处理成功并保存到" + outputFile.getAbsolutePath());
        // The Work here is only passed to the preview; unlike VideoToolActivity.runFFmpeg, this
        // method does not insert it into AppDatabase.
        ImagePreviewActivity.start(mActivity, outputFile.getName(),
                new Work(outputFile.getName(), outputFile.getAbsolutePath(), System.currentTimeMillis()));
    }
}
