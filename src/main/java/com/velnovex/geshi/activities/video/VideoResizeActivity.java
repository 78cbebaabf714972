/*
 * Plays the chosen video in a loop, fits the preview frame to the video's aspect ratio, lets the
 * user place a crop frame over it, and crops the video to that frame with FFmpegKit. Once the
 * video is prepared, reLayoutVideoView sizes the frame and stores ratioX and ratioY, which
 * cropVideo multiplies into the crop view's offsets and size to get video-pixel coordinates. The
 * crop button checks the VIP trial before cropVideo runs FFmpeg asynchronously, stores the result
 * as a Work row, scans it into the media store and opens the player.
 */
package com.velnovex.geshi.activities.video;

import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.widget.FrameLayout;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.velnovex.geshi.R;
import com.velnovex.geshi.activities.common.VideoPlayActivity;
import com.velnovex.geshi.base.BaseActivity;
import com.velnovex.geshi.constant.Constant;
import com.velnovex.geshi.database.AppDatabase;
import com.velnovex.geshi.database.Work;
import com.velnovex.geshi.databinding.ActivityVideoResizeBinding;
import com.velnovex.geshi.utils.NewVipUtil;
import com.velnovex.geshi.widget.CenterDialog;
import com.velnovex.geshi.widget.LoadingDialog;

import java.io.File;
import java.util.Locale;

/**
 * 视频尺寸裁切
 */
public class VideoResizeActivity extends BaseActivity<ActivityVideoResizeBinding> {
    public String title;
    public Photo selVideo = null;

    /**
     * Prepared player; the progress callback divides by its duration.
     */
    public MediaPlayer mp;
    /**
     * Video pixels per preview pixel on each axis, set in reLayoutVideoView; they stay 0 until the
     * video is prepared.
     */
    public float ratioX, ratioY;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_resize;
    }

    @Override
    public void initData() {
        title = getIntent().getStringExtra("param_title");
        selVideo = getIntent().getParcelableExtra("param_video");
    }

    @Override
    public void initView() {
        initStatusBar(R.color.card, true);
        binding.navigation.tvTitle.setText(title);
        binding.navigation.btnBack.setOnClickListener(v -> finish());

        initVideo();
    }

    public final void initVideo() {
        binding.videoView.setVideoURI(selVideo.uri);
        binding.videoView.requestFocus();
        binding.videoView.start();
        // The layout needs the video's dimensions, which are known only after preparation.
        binding.videoView.setOnPreparedListener(mp -> {
            this.mp = mp;
            reLayoutVideoView(mp);
        });
        binding.videoView.setOnCompletionListener(mp -> mp.start());
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own.
        binding.videoView.setOnErrorListener((mp, what, extra) -> {
            int[] btnIds = {R.id.tv_cancle, R.id.tv_sure};
            CenterDialog dialog = new CenterDialog(mActivity, R.layout.dialog_center, btnIds, false);
            dialog.show();
            dialog.setCancelable(true);
            dialog.setText(R.id.tv_tips, "无法播放此视频");
            return true;
        });

        binding.btnCrop.setOnClickListener(v -> {
            // A non-VIP user gets one crop; the isUseResize flag is set after the first success.
            if (NewVipUtil.isNotVip(mActivity) && NewVipUtil.isUseResize()) {
                if (!NewVipUtil.isNotLogin(mActivity)) {
                    NewVipUtil.showVipDialog(mActivity);
                    ToastUtils.showShort("已无试用次数，开通VIP无限使用");
                }
                return;
            }
            cropVideo();
        });
    }

    /**
     * 重新布局VideoView
     */
    public final void reLayoutVideoView(MediaPlayer videoPlayer) {
        // 调整屏幕适配
        int videoHeight = videoPlayer.getVideoHeight();
        // Portrait and square videos fill the container height, landscape ones its width, e.g.
        // 1920x1080 in a 1080-wide container gives 1080x607.
        int videoWidth = videoPlayer.getVideoWidth();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.flVv.getLayoutParams();
        if (videoHeight >= videoWidth) {
            layoutParams.height = binding.flContainer.getHeight();
            layoutParams.width = (int) ((((float) videoWidth / videoHeight)) * layoutParams.height);
        } else {
            layoutParams.width = binding.flContainer.getWidth();
            layoutParams.height = (int) (((float) videoHeight / videoWidth) * layoutParams.width);
        }

        // E.g. 1920 / 1080 gives 1.78 on each axis, since both sides were scaled by the same
        // factor apart from rounding.
        ratioX = (float) videoPlayer.getVideoWidth() / layoutParams.width;
        ratioY = (float) videoPlayer.getVideoHeight() / layoutParams.height;
        binding.flVv.setLayoutParams(layoutParams);
        // The crop view is laid out again so its frame fits the resized preview.
        binding.cropView.reLayout();
    }

    public final void cropVideo() {
        LoadingDialog loading = new LoadingDialog(mActivity, "处理中，请稍等..");
        loading.show();
        loading.setCancelable(false);

        // Converts the crop frame from view pixels to video pixels. For example, a 540-pixel-wide
        // frame at ratio 1.78 becomes 961.
        int x = (int) (binding.cropView.getXOffset() * ratioX);
        int y = (int) (binding.cropView.getYOffset() * ratioY);
        int width = (int) (binding.cropView.getCutWidth() * ratioX);
        int height = (int) (binding.cropView.getCutHeight() * ratioY);
        File dest = new File(Constant.DEST_FILE_DIR, System.currentTimeMillis() + "_尺寸裁切." + FileUtils.getFileExtension(selVideo.path));
        // E.g. "crop=w=961:h=540:x=0:y=0", with every value in video pixels.
        String format = String.format(Locale.getDefault(), "crop=w=%d:h=%d:x=%d:y=%d", width, height, x, y);
        // -y lets FFmpeg overwrite an existing output file.
        FFmpegKit.executeWithArgumentsAsync(new String[]{"-y", "-i", selVideo.path, "-vf", format, dest.getAbsolutePath()}, session -> {
            // The dialog is dismissed before the result check, so it closes on either outcome.
            loading.dismiss();
            if (session.getReturnCode().isValueSuccess()) {
                if (NewVipUtil.isNotVip(mActivity) && !NewVipUtil.isUseResize()) {
                    NewVipUtil.setSpIsUseResize();
                }
                Work work = new Work(FileUtils.getFileName(dest), dest.getAbsolutePath(), System.currentTimeMillis());
                work.setFileType(0);
                // The uid from the insert is set on the Work, so VideoPlayActivity receives the
                // stored row.
                long uid = AppDatabase.getInstance(mActivity).workDao().insertWork(work);
                work.setUid(uid);
                MediaScannerConnection.scanFile(mActivity, new String[]{dest.getAbsolutePath()}, null, null);
                ToastUtils.showShort("处理成功并保存到相册");
                VideoPlayActivity.start(mActivity, FileUtils.getFileName(dest), work);
            } else {
                ToastUtils.showShort("处理失败..");
            }
        });

        // Global progress callback; time and duration are both in ms, so 60000 of 120000 shows
        // 50%, capped at 100.
        FFmpegKitConfig.enableStatisticsCallback(statistics -> runOnUiThread(() -> {
            try {
                float v = (float) statistics.getTime() / mp.getDuration();
                if (v <= 0) return;
                int i = Math.min(100, (int) (v * 100));
                loading.setContent(String.format(Locale.getDefault(), "处理中，请稍等(%d%%)..", i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Resumes the preview whenever the activity comes back to the foreground.
        binding.videoView.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the global callback so it no longer updates this activity's dialog.
        FFmpegKitConfig.enableStatisticsCallback(null);
    }
}
