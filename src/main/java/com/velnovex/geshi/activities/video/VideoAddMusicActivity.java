/*
 * Lets the user pick one audio file through AudioPickActivity, then combines it with the picked
 * video using the shared runFFmpeg. initVideo gets no range bar, so the preview loops the whole
 * clip and no trimming applies. audioPath stays null until a result arrives, and the add button
 * refuses to run until then.
 */
package com.velnovex.geshi.activities.video;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.velnovex.geshi.R;
import com.velnovex.geshi.constant.Constant;
import com.velnovex.geshi.databinding.ActivityVideoAddMusicBinding;

import java.io.File;

/**
 * 视频添加音频: writes one picked video with an audio track chosen on AudioPickActivity.
 */
public class VideoAddMusicActivity extends VideoToolActivity<ActivityVideoAddMusicBinding> {
    public String audioPath;

    public static void start(Activity act, String title) {
        pickVideo(act, title, VideoAddMusicActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_add_music;
    }

    @Override
    public void initView() {
        initVideo(binding.navigation, binding.videoView, null, null, null);
        // Request code 1 is the only one started here, and onActivityResult does not check it.
        binding.btnPickAudio.setOnClickListener(v -> startActivityForResult(new Intent(mActivity, AudioPickActivity.class), 1));
        binding.btnAddMusic.setOnClickListener(v -> {
            if (audioPath == null) {
                ToastUtils.showShort("请先选择音频");
                return;
            }
            binding.videoView.pause();
            // The file name is the current milliseconds, an underscore and the title passed to
            // start, ending in .mp4.
            File destFile = new File(Constant.DEST_FILE_DIR, System.currentTimeMillis() + "_" + title + ".mp4");
            // The video stream is copied, the picked audio replaces the original one and the
            // output stops with the shorter of the two.
            String[] cmd = {"-i", selVideo.path, "-i", audioPath, "-map", "0:v:0", "-map", "1:a:0", "-c:v", "copy",
                    "-c:a", "aac", "-shortest", "-y", destFile.getAbsolutePath()};
            runFFmpeg(cmd, destFile);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves any earlier choice in place.
        if (resultCode == RESULT_OK && data != null) {
            audioPath = data.getStringExtra("param_audio");
            binding.tvAudio.setText(FileUtils.getFileName(audioPath));
        }
    }
}
