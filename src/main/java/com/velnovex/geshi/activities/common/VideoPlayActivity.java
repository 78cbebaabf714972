/*
 * Plays one saved work, video or mp3 audio, in a VideoView with a MediaController and loops it
 * when it ends. It also offers share, delete and rename, all driven by the Work's local path, so
 * initData must run before initView. Rename runs on a background thread, updates the Work in place
 * and in the database, then reloads the player on the main thread. A file counts as audio when its
 * path ends with "mp3".
 */
package com.velnovex.geshi.activities.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;

import com.blankj.utilcode.util.FileUtils;
import com.velnovex.geshi.R;
import com.velnovex.geshi.base.BaseActivity;
import com.velnovex.geshi.database.AppDatabase;
import com.velnovex.geshi.database.Work;
import com.velnovex.geshi.databinding.ActivityVideoPlayBinding;
import com.velnovex.geshi.utils.ShareUtils;
import com.velnovex.geshi.widget.CenterDialog;
import com.velnovex.geshi.widget.CenterEditDialog;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoPlayActivity extends BaseActivity<ActivityVideoPlayBinding> {

    public String title;
    public Work work;

    public static void start(Activity act, String title, Work work) {
        Intent intent = new Intent(act, VideoPlayActivity.class);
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

        // The music icon appears only for audio paths; the check is case-sensitive, so "song.MP3"
        // is treated as video.
        binding.ivMusic.setVisibility(work.getLocalSavePath().endsWith("mp3") ? View.VISIBLE : View.INVISIBLE);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(binding.videoView);
        binding.videoView.setMediaController(mediaController);
        binding.videoView.setVideoURI(Uri.parse(work.getLocalSavePath()));
        // Returning true marks the error as handled, so the completion listener, which would
        // restart playback, is not called; the dialog's one button closes the screen.
        binding.videoView.setOnErrorListener((mp, what, extra) -> {
            CenterDialog centerDialog = new CenterDialog(mActivity, R.layout.dialog_center_1,
                    new int[]{R.id.tv_sure}, false);
            centerDialog.show();
            centerDialog.setOnCenterClickListener((dialog, v) -> {
                if (v.getId()==R.id.tv_sure){
                    finish();
                }
            });
            centerDialog.setText(R.id.tv_tips, "无法播放此视频");
            return true;
        });

        binding.videoView.setOnPreparedListener(mp -> {
            mp.start();
            // A timeout of 0 keeps the controls up until they are hidden, so audio keeps its
            // controls on screen; video controls hide after 5000 ms.
            mediaController.show(work.getLocalSavePath().endsWith("mp3") ? 0 : 5000);
        });
        binding.videoView.setOnCompletionListener(mp -> {
            // Restarting on completion makes every file loop until the user leaves.
            mp.start();
            mediaController.show(work.getLocalSavePath().endsWith("mp3") ? 0 : 5000);
        });


        binding.btnShare.setOnClickListener(v -> {
            File temp = new File(work.getLocalSavePath());
            // Audio is shared as a generic file by its path, video through the video-specific
            // helper.
            if (work.getLocalSavePath().endsWith("mp3")) {
                ShareUtils.shareFile(this, temp.getPath());
            } else {
                ShareUtils.shareVideo(this, temp, "分享视频");
            }
        });

        binding.btnDelete.setOnClickListener(v -> {
            CenterDialog centerDialog = new CenterDialog(this, R.layout.dialog_center,
                    new int[]{R.id.tv_cancle, R.id.tv_sure}, false);
            centerDialog.setOnCenterClickListener((dialog, view) -> {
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
                    // Finishes after confirmation whatever the delete calls returned.
                    finish();
                }
            });
            centerDialog.show();
            centerDialog.setCancelable(false);
            centerDialog.setText(R.id.tv_tips, "请确认是否删除此文件");
        });

        binding.btnRename.setOnClickListener(v -> {
            // The field is prefilled with the current name without its extension, which is added
            // back on save.
            CenterEditDialog editDialog = new CenterEditDialog(mActivity, "请输入文件名称", FileUtils.getFileNameNoExtension(work.getLocalSavePath()));
            editDialog.setOnButtonClickListener((dialog, newName) -> {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(() -> {
                    File oldFile = new File(work.getLocalSavePath());
                    // 改名后的新名称
                    String newFileName = newName + "." + FileUtils.getFileExtension(oldFile);
                    // 执行修改文件名操作
                    if (FileUtils.rename(oldFile,newFileName)){
                        //更新数据库内容
                        work.setFileName(newFileName);
                        // The new path keeps the old directory, so the Work and its database row
                        // point at the renamed file; if rename fails nothing is changed and no
                        // message is shown.
                        String updateFilePath = oldFile.getParent()+ File.separator + newFileName;
                        work.setLocalSavePath(updateFilePath);
                        AppDatabase.getInstance(mActivity).workDao().updateWork(work);
                        // 通知页面更新数据
                        runOnUiThread(()->{
                            binding.navigation.tvTitle.setText(newFileName);
                            // The player is pointed at the new path because the old file no longer
                            // exists after the rename.
                            binding.videoView.setVideoURI(Uri.parse(updateFilePath));
                            binding.videoView.start();
                        });
                    }
                });
                // shutdown lets the submitted rename finish while refusing further tasks; the
                // dialog closes at once without waiting for it.
                executor.shutdown();
                dialog.dismiss();
            });
            editDialog.show();
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_play;
    }
}
