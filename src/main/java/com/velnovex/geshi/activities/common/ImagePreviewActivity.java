/*
 * Shows one saved work's image from its local path and lets the user share it or delete it.
 * initView uses the title and Work that initData reads from the launch Intent, so it has to run
 * after initData. Deleting removes the file, then the database row by uid, and closes the screen.
 */
package com.velnovex.geshi.activities.common;

import android.app.Activity;
import android.content.Intent;

import com.bumptech.glide.Glide;
import com.velnovex.geshi.R;
import com.velnovex.geshi.base.BaseActivity;
import com.velnovex.geshi.database.AppDatabase;
import com.velnovex.geshi.database.Work;
import com.velnovex.geshi.databinding.ActivityImagePreviewBinding;
import com.velnovex.geshi.utils.ShareUtils;
import com.velnovex.geshi.widget.CenterDialog;

import java.io.File;

public class ImagePreviewActivity extends BaseActivity<ActivityImagePreviewBinding> {

    public String title;
    public Work work;

    /**
     * Packs the title and the Parcelable Work under the same extra keys that initData reads back.
     */
    public static void start(Activity act, String title, Work work) {
        Intent intent = new Intent(act, ImagePreviewActivity.class);
        intent.putExtra("param_title", title);
        intent.putExtra("param_work", work);
        act.startActivity(intent);
    }

    @Override
    public void initData() {
        title = getIntent().getStringExtra("param_title");
        work = getIntent().getParcelableExtra("param_work");
    }

    @Override
    public void initView() {
        initStatusBar(R.color.color_page_bg, true);

        binding.navigation.tvTitle.setText(title);
        binding.navigation.btnBack.setOnClickListener(v -> finish());

        // Glide loads the image directly from the stored local path string.
        Glide.with(this).load(work.getLocalSavePath()).into(binding.ivPreview);

        binding.btnDelete.setOnClickListener(v -> {
            CenterDialog centerDialog = new CenterDialog(this, R.layout.dialog_center,
                    new int[]{R.id.tv_cancle, R.id.tv_sure}, false);
            centerDialog.setOnCenterClickListener((dialog, view) -> {
                // Only the confirm button deletes, and the activity finishes after the delete
                // attempt whatever the database call returned.
                if (view.getId() == R.id.tv_sure) {
                    // 删除本地文件
                    File localFile = new File(work.getLocalSavePath());
                    localFile.delete();
                    // 删除数据库对应数据
                    if (AppDatabase.getInstance(mActivity).workDao().deleteWorkById(work.getUid()) >= 0) {
                        //删除成功
                        Intent intent = new Intent();
                        intent.putExtra("param_work",work);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            });
            centerDialog.show();
            // Back presses and outside touches no longer dismiss the dialog.
            centerDialog.setCancelable(false);
            centerDialog.setText(R.id.tv_tips, "请确认是否删除此文件");
        });

        // Shares the same local file the preview was loaded from.
        binding.btnShare.setOnClickListener(v -> ShareUtils.shareImage(this, new File(work.getLocalSavePath()), "分享图片"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_preview;
    }
}
