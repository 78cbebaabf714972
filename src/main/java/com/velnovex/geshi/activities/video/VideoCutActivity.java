/*
 * Trims a picked video to the range chosen on the shared range bar and writes it as a new .mp4
 * through runFFmpeg. All range state lives in VideoToolActivity: mMinSecond and mMaxSeconds are
 * whole seconds, set when the video is prepared and whenever the bar moves.
 */
package com.velnovex.geshi.activities.video;

import android.app.Activity;

import com.velnovex.geshi.R;
import com.velnovex.geshi.constant.Constant;
import com.velnovex.geshi.databinding.ActivityVideoCutBinding;
import com.velnovex.geshi.utils.CommonUtil;

import java.io.File;

/**
 * 视频编辑: copies the chosen whole-second range of one picked video into a new .mp4.
 */
public class VideoCutActivity extends VideoToolActivity<ActivityVideoCutBinding> {

    public static void start(Activity act, String title) {
        pickVideo(act, title, VideoCutActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_cut;
    }

    @Override
    public void initView() {
        initVideo(binding.navigation, binding.videoView, binding.rangeSeekbar, binding.tvTimeStart, binding.tvTimeEnd);
        binding.btnCut.setOnClickListener(v -> {
            binding.videoView.pause();
            File destFile = new File(Constant.DEST_FILE_DIR, System.currentTimeMillis() + "_" + title + ".mp4");
            // The same stream-copy cut as VideoSplicingActivity.cutVideo.
            String[] cmd = {"-ss", CommonUtil.convertSecondsToTime(mMinSecond), "-to",
                    CommonUtil.convertSecondsToTime(mMaxSeconds), "-accurate_seek", "-i", selVideo.path, "-codec", "copy",
                    "-avoid_negative_ts", "1", "-y", destFile.getAbsolutePath()};
            // A range of 0 to 0, if the video never prepared, still runs the command; runFFmpeg
            // reports whatever ffmpeg returns.
            runFFmpeg(cmd, destFile);
        });
    }
}
