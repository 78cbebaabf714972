package com.velnovex.geshi.activities.video;

import android.annotation.SuppressLint;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;

import androidx.annotation.NonNull;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.slider.Slider;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.velnovex.geshi.R;
import com.velnovex.geshi.activities.common.VideoPlayActivity;
import com.velnovex.geshi.base.BaseActivity;
import com.velnovex.geshi.constant.Constant;
import com.velnovex.geshi.database.AppDatabase;
import com.velnovex.geshi.database.Work;
import com.velnovex.geshi.databinding.ActivityVideoCompressBinding;
import com.velnovex.geshi.utils.CommonUtil;
import com.velnovex.geshi.utils.NewVipUtil;
import com.velnovex.geshi.widget.CenterDialog;
import com.velnovex.geshi.widget.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class VideoCompressActivity extends BaseActivity<ActivityVideoCompressBinding> {

    public MediaPlayer mp;
    public int videoWidth;
    public int videoHeight;
    public Photo selVideo = null;
    public float rateResolution = 1f;
    public float rateBitrate = 1f;
    public boolean isPlaying;
    public float curPosition;
    public String title;
    public Runnable durRunnable;
    public MediaMetadataRetriever metadataRetriever;

    public int getLayoutId() {
        return R.layout.activity_video_compress;
    }

    public void initData() {
        this.title = this.getIntent().getStringExtra("param_title");
        this.selVideo = this.getIntent().getParcelableExtra("param_video");
    }

    public void initView() {
        this.initStatusBar(R.color.colorPrimary, true);
        ((ActivityVideoCompressBinding) this.binding).navigation.tvTitle.setText(this.title);
        ((ActivityVideoCompressBinding) this.binding).navigation.btnBack.setOnClickListener((view) -> finish());
        ((ActivityVideoCompressBinding) this.binding).btnPlay.setOnClickListener((view) -> {
            if (this.isPlaying) {
                ((ActivityVideoCompressBinding) this.binding).videoView.pause();
                ((ActivityVideoCompressBinding) this.binding).btnPlay.setImageResource(R.drawable.play);
            } else {
                ((ActivityVideoCompressBinding) this.binding).videoView.seekTo((int) ((ActivityVideoCompressBinding) this.binding).slider.getValue());
                ((ActivityVideoCompressBinding) this.binding).videoView.start();
                ((ActivityVideoCompressBinding) this.binding).btnPlay.setImageResource(R.drawable.pause);
            }

            // The flag is toggled after the action, so it always describes the new state.
            this.isPlaying = !this.isPlaying;
        });
        ((ActivityVideoCompressBinding) this.binding).videoView.setVideoURI(this.selVideo.uri);
        ((ActivityVideoCompressBinding) this.binding).videoView.requestFocus();
        ((ActivityVideoCompressBinding) this.binding).videoView.start();
        this.isPlaying = true;
        this.durRunnable = new Runnable() {
            public void run() {
                ((ActivityVideoCompressBinding) VideoCompressActivity.this.binding).slider.setValue(Math.min(((ActivityVideoCompressBinding) VideoCompressActivity.this.binding).videoView.getCurrentPosition(), ((ActivityVideoCompressBinding) VideoCompressActivity.this.binding).slider.getValueTo()));
                ((ActivityVideoCompressBinding) VideoCompressActivity.this.binding).videoView.postDelayed(this, 100L);
            }
        };
        ((ActivityVideoCompressBinding) this.binding).videoView.post(this.durRunnable);
        ((ActivityVideoCompressBinding) this.binding).videoView.setOnPreparedListener((mp) -> {
            // The player is kept because the progress calculation reads its duration.
            this.mp = mp;
            this.videoWidth = mp.getVideoWidth();
            this.videoHeight = mp.getVideoHeight();
            ((ActivityVideoCompressBinding) this.binding).tvResolution.setText(String.format(Locale.getDefault(), "分辨率 %d*%d %d%%", (int) ((float) this.videoWidth * this.rateResolution), (int) ((float) this.videoHeight * this.rateResolution), (int) ((ActivityVideoCompressBinding) this.binding).sliderResolution.getValue()));
            ((ActivityVideoCompressBinding) this.binding).tvDuration.setText(CommonUtil.convertSecondsToTime(mp.getDuration() / 1000));
            ((ActivityVideoCompressBinding) this.binding).slider.setValueTo((float) mp.getDuration());
            ((ActivityVideoCompressBinding) this.binding).slider.setLabelFormatter((value) -> CommonUtil.convertSecondsToTime((long) (value / 1000.0F)));
            ((ActivityVideoCompressBinding) this.binding).slider.addOnChangeListener((slider, value, fromUser) -> {
                ((ActivityVideoCompressBinding) this.binding).tvTime.setText(CommonUtil.convertSecondsToTime((long) (value / 1000.0F)));
                // Only user drags seek, and the polling runnable is removed so its 100 ms updates
                // don't fight the drag. It is posted again when the touch ends.
                if (fromUser) {
                    ((ActivityVideoCompressBinding) this.binding).videoView.removeCallbacks(this.durRunnable);
                    ((ActivityVideoCompressBinding) this.binding).videoView.seekTo((int) value);
                }

            });
            ((ActivityVideoCompressBinding) this.binding).slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @SuppressLint("RestrictedApi")
                public void onStartTrackingTouch(@NonNull Slider slider) {
                    ((ActivityVideoCompressBinding) VideoCompressActivity.this.binding).videoView.pause();
                    ((ActivityVideoCompressBinding) VideoCompressActivity.this.binding).btnPlay.setImageResource(R.drawable.play);
                }

                @SuppressLint("RestrictedApi")
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    ((ActivityVideoCompressBinding) VideoCompressActivity.this.binding).videoView.start();
                    ((ActivityVideoCompressBinding) VideoCompressActivity.this.binding).btnPlay.setImageResource(R.drawable.pause);
                    VideoCompressActivity.this.isPlaying = true;
                    ((ActivityVideoCompressBinding) VideoCompressActivity.this.binding).videoView.post(VideoCompressActivity.this.durRunnable);
                }
            });
        });
        ((ActivityVideoCompressBinding) this.binding).videoView.setOnCompletionListener((player) -> player.start());
        ((ActivityVideoCompressBinding) this.binding).videoView.setOnErrorListener((player, what, extra) -> {
            CenterDialog dialog = new CenterDialog(this.mActivity, R.layout.row_dialog_custom, new int[]{R.id.btn_confirm}, false);
            dialog.show();
            dialog.setCancelable(true);
            dialog.setText(R.id.content, "无法播放此视频");
            // Returning true marks the error as handled, so VideoView shows no default error
            // dialog of its own.
            return true;
        });
        long size = this.selVideo.size;
        String filesize = ConvertUtils.byte2FitMemorySize(size, 2);
        ((ActivityVideoCompressBinding) this.binding).tvBefore.setText(filesize);
        ((ActivityVideoCompressBinding) this.binding).tvAfter.setText(filesize);
        ((ActivityVideoCompressBinding) this.binding).sliderResolution.addOnChangeListener((slider, value, fromUser) -> {
            // Slider values are percentages from 0 to 100, converted here to a fraction.
            this.rateResolution = value / 100.0F;
            // Estimated output size scales with the square of the resolution rate and linearly
            // with the bitrate rate. For example, 100 MB at 50% resolution and 80% bitrate shows
            // 100 * 0.25 * 0.8 = 20 MB.
            long afterSize = (long) ((double) size * Math.pow(this.rateResolution, 2.0D) * (double) this.rateBitrate);
            ((ActivityVideoCompressBinding) this.binding).tvResolution.setText(String.format(Locale.getDefault(), "分辨率 %d*%d %d%%", (int) ((float) this.videoWidth * this.rateResolution), (int) ((float) this.videoHeight * this.rateResolution), (int) value));
            ((ActivityVideoCompressBinding) this.binding).tvAfter.setText(ConvertUtils.byte2FitMemorySize(afterSize, 2));
        });
        ((ActivityVideoCompressBinding) this.binding).sliderBitrate.addOnChangeListener((slider, value, fromUser) -> {
            this.rateBitrate = value / 100.0F;
            // This is the same estimate as the resolution listener. Each listener reads the
            // other's current rate, so either slider refreshes the total.
            long afterSize = (long) ((double) size * Math.pow(this.rateResolution, 2.0D) * (double) this.rateBitrate);
            ((ActivityVideoCompressBinding) this.binding).tvBitrate.setText(String.format(Locale.getDefault(), "比特率 %d%%", (int) value));
            ((ActivityVideoCompressBinding) this.binding).tvAfter.setText(ConvertUtils.byte2FitMemorySize(afterSize, 2));
        });
        ((ActivityVideoCompressBinding) this.binding).btnCompress.setOnClickListener((v) -> {
            // A non-VIP user whose trial is used up is always stopped here. The VIP dialog appears
            // only when the user is logged in.
            if (NewVipUtil.isNotVip(mActivity) && NewVipUtil.isUseCompress()) {
                if (!NewVipUtil.isNotLogin(this.mActivity)) {
                    NewVipUtil.showVipDialog(this.mActivity);
                    ToastUtils.showShort("已无试用次数，开通VIP无限使用");
                }
                return;
            }
            // The timestamp prefix keeps output names distinct, and the source extension keeps the
            // same container.
            String name = System.currentTimeMillis() + "_压缩." + FileUtils.getFileExtension(this.selVideo.path);
            this.compressVideo(name, this.selVideo.path, ConvertUtils.byte2MemorySize(size, 1048576));
        });
    }

    public final void compressVideo(String filename, String videoPath, double sizeMB) {
        if (!XXPermissions.isGranted(this.mActivity, Permission.Group.STORAGE)) {
            // Once a denial has been recorded, the user goes straight to the system permission
            // page instead of seeing the explanation dialog again.
            if (SPUtils.getInstance().getBoolean("isRequestPermission")) {
                ToastUtils.showShort("请给予存储权限以正常使用应用");
                XXPermissions.startPermissionActivity(this.mActivity, Permission.Group.STORAGE);
                return;
            }

            CenterDialog dialog = new CenterDialog(this, R.layout.row_dialog_custom2, new int[]{R.id.btn_cancel, R.id.btn_confirm}, false);
            dialog.setOnCenterClickListener((dialog1, view) -> {
                if (view.getId() == R.id.btn_confirm) {
                    XXPermissions.with(this.mActivity).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
                        public void onGranted(List<String> permissions, boolean all) {
                            // Re-enters this method, which checks the permission again before
                            // compressing.
                            VideoCompressActivity.this.compressVideo(filename, videoPath, sizeMB);
                        }

                        public void onDenied(List<String> permissions, boolean never) {
                            // Records the denial so the next attempt takes the settings path
                            // above.
                            SPUtils.getInstance().put("isRequestPermission", true);
                            if (never) {
                                XXPermissions.startPermissionActivity(VideoCompressActivity.this.mActivity, permissions);
                            }

                        }
                    });
                }

            });
            dialog.show();
            dialog.setCancelable(false);
            dialog.setText(R.id.content, "保存文件需要获取存储权限，请点击确定前往获取");
            return;
        }

        LoadingDialog loading = new LoadingDialog(this.mActivity, "处理中，请稍等..");
        loading.show();
        loading.setCancelable(false);
        this.metadataRetriever = new MediaMetadataRetriever();
        this.metadataRetriever.setDataSource(videoPath);
        String bitrate = this.metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        try {
            this.metadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A file without a bitrate entry gets its average: bits over the duration in seconds.
        if (bitrate == null) {
            bitrate = String.valueOf(new File(videoPath).length() * 8000 / this.mp.getDuration());
        }
        // The metadata bitrate is in bits per second. It is scaled by the bitrate rate, divided by
        // 1048576 and passed with an M suffix. For example, 4000000 at 50% gives 2000000, which is
        // sent as "1.91M".
        float bitrateSize = (float) ConvertUtils.byte2MemorySize((long) (Long.parseLong(bitrate) * this.rateBitrate), 1048576);
        File dest = new File(Constant.DEST_FILE_DIR, filename);
        // The scale filter rounds each target dimension down to an even number, because many
        // encoders reject odd frame sizes. For example, 1920x1080 at 33% gives 633x356, and ffmpeg
        // receives 632x356. The output container follows the destination file's extension.
        FFmpegKit.executeWithArgumentsAsync(new String[]{"-i", videoPath, "-vf", String.format(Locale.getDefault(), "scale=trunc(%d/2)*2:trunc(%d/2)*2", (int) ((float) this.videoWidth * this.rateResolution), (int) ((float) this.videoHeight * this.rateResolution)), "-b:v", String.format(Locale.getDefault(), "%.2fM", bitrateSize), "-preset", "superfast", dest.getAbsolutePath()}, (session) -> {
            loading.dismiss();
            if (session.getReturnCode().isValueSuccess()) {
                // The trial is consumed only after a successful run, so a failed compression does
                // not use it up.
                if (NewVipUtil.isNotVip(this.mActivity) && !NewVipUtil.isUseCompress()) {
                    NewVipUtil.setSpIsUseCompress();
                }

                loading.dismiss();
                Work work = new Work(FileUtils.getFileName(dest), dest.getAbsolutePath(), System.currentTimeMillis());
                work.setFileType(0);
                // The generated row id is stored on the Work so the playback screen receives the
                // persisted record.
                long id = AppDatabase.getInstance(this.mActivity).workDao().insertWork(work);
                work.setUid(id);
                // Scans the file so the gallery lists the new video.
                MediaScannerConnection.scanFile(this.mActivity, new String[]{dest.getAbsolutePath()}, null, null);
                ToastUtils.showLong("处理成功并保存到相册");
                VideoPlayActivity.start(this.mActivity, dest.getName(), work);
            } else {
                ToastUtils.showShort("处理失败");
            }

        });
        // This statistics callback is global to FFmpegKit and runs off the main thread, so the
        // label update is posted to the UI thread.
        FFmpegKitConfig.enableStatisticsCallback((statistics) -> runOnUiThread(() -> {
            try {
                // Progress is the encoder's elapsed time over the source duration, both in
                // milliseconds. For example, 30000 / 60000 gives 50%. Non-positive values are
                // skipped so the label keeps its plain text until real timestamps arrive, and the
                // percentage is capped at 100.
                float currentTime = (float) statistics.getTime() / (float) this.mp.getDuration();
                if (currentTime <= 0.0F) {
                    return;
                }
                int percent = Math.min(100, (int) (currentTime * 100.0F));
                loading.setContent(String.format(Locale.getDefault(), "处理中，请稍等(%d%%)..", percent));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }));
    }

    public void onPause() {
        super.onPause();
        // Saves the position so onRestart can resume from it.
        this.curPosition = ((ActivityVideoCompressBinding) this.binding).videoView.getCurrentPosition();
    }

    public void onRestart() {
        super.onRestart();
        // Playback resumes only if it was running before the activity stopped.
        if (this.isPlaying) {
            ((ActivityVideoCompressBinding) this.binding).videoView.seekTo((int) this.curPosition);
            ((ActivityVideoCompressBinding) this.binding).videoView.start();
            ((ActivityVideoCompressBinding) this.binding).btnPlay.setImageResource(R.drawable.pause);
        } else {
            ((ActivityVideoCompressBinding) this.binding).btnPlay.setImageResource(R.drawable.play);
        }

    }

    public void onDestroy() {
        super.onDestroy();
        FFmpegKitConfig.enableStatisticsCallback(null);
        if (this.metadataRetriever != null) {
            try {
                this.metadataRetriever.close();
            } catch (IOException e) {
                // close() declares IOException, which is rethrown unchecked here.
                throw VideoCompressActivity.<RuntimeException>sneakyThrow(e);
            }
        }

    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so the checked exception propagates without a
        // wrapper.
        throw (T) thrown;
    }
}
