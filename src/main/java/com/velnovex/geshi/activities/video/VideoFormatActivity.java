/*
 * Converts the chosen whole-second range of a picked video into a GIF through runFFmpeg, using the
 * range state kept in VideoToolActivity. Because the output name ends in .gif, runFFmpeg opens the
 * result in ImagePreviewActivity instead of the video player.
 */
package com.velnovex.geshi.activities.video;

import android.app.Activity;

import com.velnovex.geshi.R;
import com.velnovex.geshi.constant.Constant;
import com.velnovex.geshi.databinding.ActivityVideoFormatBinding;
import com.velnovex.geshi.utils.CommonUtil;

import java.io.File;

/**
 * 视频转GIF: turns the chosen whole-second range of one picked video into a .gif.
 */
public class VideoFormatActivity extends VideoToolActivity<ActivityVideoFormatBinding> {

    public static void start(Activity act, String title) {
        pickVideo(act, title, VideoFormatActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_format;
    }

    @Override
    public void initView() {
        initVideo(binding.navigation, binding.videoView, binding.rangeSeekbar, binding.tvTimeStart, binding.tvTimeEnd);
        binding.btnFormat.setOnClickListener(v -> {
            binding.videoView.pause();
            File destFile = new File(Constant.DEST_FILE_DIR, System.currentTimeMillis() + "_" + title + ".gif");
            // 10 frames a second, at most 320 px wide, height keeping the aspect ratio.
            String[] cmd = {"-ss", CommonUtil.convertSecondsToTime(mMinSecond), "-to",
                    CommonUtil.convertSecondsToTime(mMaxSeconds), "-i", selVideo.path,
                    "-vf", "fps=10,scale='min(320,iw)':-1", "-y", destFile.getAbsolutePath()};
            runFFmpeg(cmd, destFile);
        });
    }
}
