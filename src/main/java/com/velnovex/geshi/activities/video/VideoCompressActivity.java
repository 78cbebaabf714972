/*
 * Previews a chosen video in a looping player with a seek bar, lets the user pick resolution and
 * bitrate percentages that update an estimated output size, and re-encodes the video with FFmpeg
 * into Constant.DEST_FILE_DIR. initData reads the title and video from the intent, and initView
 * wires the player, sliders and buttons. When the player is prepared, it stores the MediaPlayer,
 * the frame size and the duration. compressVideo later uses them for the scale filter, the
 * fallback bitrate and the progress percentage, so it assumes the preview was prepared. A
 * successful encode is recorded as a Work row, scanned into the media store and opened in
 * VideoPlayActivity.
 */
package com.velnovex.geshi.activities.video;

import android.annotation.SuppressLint;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;

import androidx.annotation.NonNull;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.blankj.utilcode.constant.MemoryConstants;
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
    /**
     * Picked video passed in as "param_video"; its uri, path and size feed the preview, the
     * estimate and the encode.
     */
    public Photo selVideo = null;
    /**
     * Fractions of the original (slider percent / 100), shared by the size estimate, the scale
     * filter and the -b:v value; 1 means unchanged.
     */
    public float rateResolution = 1f;
    public float rateBitrate = 1f;
    public boolean isPlaying;
    /**
     * Playback position in milliseconds saved in onPause and restored in onRestart.
     */
    public float curPosition;
    public String title;
    /**
     * Self-reposting task that moves the seek slider to the playback position every 100 ms.
     */
    public Runnable durRunnable;
    public MediaMetadataRetriever metadataRetriever;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_compress;
    }

    @Override
    public void initData() {
        title = getIntent().getStringExtra("param_title");
        selVideo = getIntent().getParcelableExtra("param_video");
    }

    @Override
    public void initView() {
        initStatusBar(R.color.colorPrimary, true);
        binding.navigation.tvTitle.setText(title);
        binding.navigation.btnBack.setOnClickListener((view) -> finish());
        // Toggles playback; resuming seeks to the slider value first, so a position dragged to
        // while paused is kept.
        binding.btnPlay.setOnClickListener((view) -> {
            if (isPlaying) {
                binding.videoView.pause();
                binding.btnPlay.setImageResource(R.drawable.play);
            } else {
                binding.videoView.seekTo((int) binding.slider.getValue());
                binding.videoView.start();
                binding.btnPlay.setImageResource(R.drawable.pause);
            }

            isPlaying = !isPlaying;
        });
        binding.videoView.setVideoURI(selVideo.uri);
        binding.videoView.requestFocus();
        binding.videoView.start();
        isPlaying = true;
        durRunnable = new Runnable() {
            @Override
            public void run() {
                // Clamped to valueTo because the Material Slider rejects values outside its range,
                // and the position can pass the slider's current maximum.
                binding.slider.setValue(Math.min(binding.videoView.getCurrentPosition(), binding.slider.getValueTo()));
                binding.videoView.postDelayed(this, 100L);
            }
        };
        binding.videoView.post(durRunnable);
        binding.videoView.setOnPreparedListener((mp) -> {
            this.mp = mp;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            // Shows the scaled frame size; e.g. 1920*1080 at 50% reads "960*540 50%".
            binding.tvResolution.setText(String.format(Locale.getDefault(), "分辨率 %d*%d %d%%", (int) (videoWidth * rateResolution), (int) (videoHeight * rateResolution), (int) binding.sliderResolution.getValue()));
            binding.tvDuration.setText(CommonUtil.convertSecondsToTime(mp.getDuration() / 1000));
            // The slider range is the duration in milliseconds; the label and time text divide by
            // 1000 to format seconds.
            binding.slider.setValueTo(mp.getDuration());
            binding.slider.setLabelFormatter((value) -> CommonUtil.convertSecondsToTime((long) (value / 1000.0F)));
            binding.slider.addOnChangeListener((slider, value, fromUser) -> {
                binding.tvTime.setText(CommonUtil.convertSecondsToTime((long) (value / 1000.0F)));
                if (fromUser) {
                    // Dragging stops the polling task so it does not fight the user's seek;
                    // onStopTrackingTouch posts it again.
                    binding.videoView.removeCallbacks(durRunnable);
                    binding.videoView.seekTo((int) value);
                }

            });
            binding.slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {
                    binding.videoView.pause();
                    binding.btnPlay.setImageResource(R.drawable.play);
                }

                @SuppressLint("RestrictedApi")
                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    binding.videoView.start();
                    binding.btnPlay.setImageResource(R.drawable.pause);
                    isPlaying = true;
                    binding.videoView.post(durRunnable);
                }
            });
        });
        // Restarting on completion makes the preview loop.
        binding.videoView.setOnCompletionListener((player) -> player.start());
        // Returning true marks the error handled, so only the custom dialog is shown.
        binding.videoView.setOnErrorListener((player, what, extra) -> {
            CenterDialog dialog = new CenterDialog(mActivity, R.layout.row_dialog_custom, new int[]{R.id.btn_confirm}, false);
            dialog.show();
            dialog.setCancelable(true);
            dialog.setText(R.id.content, "无法播放此视频");
            return true;
        });
        long size = selVideo.size;
        String filesize = ConvertUtils.byte2FitMemorySize(size, 2);
        binding.tvBefore.setText(filesize);
        binding.tvAfter.setText(filesize);
        binding.sliderResolution.addOnChangeListener((slider, value, fromUser) -> {
            rateResolution = value / 100.0F;
            // Estimated output size scales with the pixel count (rate squared) and linearly with
            // bitrate; e.g. 100 MB at 50% resolution and 80% bitrate gives 100 × 0.25 × 0.8 = 20
            // MB.
            long afterSize = (long) (size * Math.pow(rateResolution, 2) * rateBitrate);
            binding.tvResolution.setText(String.format(Locale.getDefault(), "分辨率 %d*%d %d%%", (int) (videoWidth * rateResolution), (int) (videoHeight * rateResolution), (int) value));
            binding.tvAfter.setText(ConvertUtils.byte2FitMemorySize(afterSize, 2));
        });
        binding.sliderBitrate.addOnChangeListener((slider, value, fromUser) -> {
            rateBitrate = value / 100.0F;
            long afterSize = (long) (size * Math.pow(rateResolution, 2) * rateBitrate);
            binding.tvBitrate.setText(String.format(Locale.getDefault(), "比特率 %d%%", (int) value));
            binding.tvAfter.setText(ConvertUtils.byte2FitMemorySize(afterSize, 2));
        });
        binding.btnCompress.setOnClickListener((v) -> {
            // A non-VIP user whose free compression is already used is stopped here; the VIP
            // dialog appears only when logged in, otherwise the click just returns.
            if (NewVipUtil.isNotVip(mActivity) && NewVipUtil.isUseCompress()) {
                if (!NewVipUtil.isNotLogin(mActivity)) {
                    NewVipUtil.showVipDialog(mActivity);
                    ToastUtils.showShort("已无试用次数，开通VIP无限使用");
                }
                return;
            }
            // The output name is the current time in milliseconds, a "_压缩" suffix and the source
            // file's extension, so repeated runs do not collide.
            String name = System.currentTimeMillis() + "_压缩." + FileUtils.getFileExtension(selVideo.path);
            compressVideo(name, selVideo.path, ConvertUtils.byte2MemorySize(size, MemoryConstants.MB));
        });
    }

    public final void compressVideo(String filename, String videoPath, double sizeMB) {
        // Without storage permission, the first attempt explains and requests it. After a denial
        // has been recorded, later attempts go straight to the system permission page.
        if (!XXPermissions.isGranted(mActivity, Permission.Group.STORAGE)) {
            if (SPUtils.getInstance().getBoolean("isRequestPermission")) {
                ToastUtils.showShort("请给予存储权限以正常使用应用");
                XXPermissions.startPermissionActivity(mActivity, Permission.Group.STORAGE);
                return;
            }

            CenterDialog dialog = new CenterDialog(this, R.layout.row_dialog_custom2, new int[]{R.id.btn_cancel, R.id.btn_confirm}, false);
            dialog.setOnCenterClickListener((dialog1, view) -> {
                if (view.getId() == R.id.btn_confirm) {
                    XXPermissions.with(mActivity).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // On grant the method re-enters itself with the same arguments, now
                            // passing the permission check.
                            compressVideo(filename, videoPath, sizeMB);
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // Remembers the denial so the next attempt skips the explanation
                            // dialog.
                            SPUtils.getInstance().put("isRequestPermission", true);
                            if (never) {
                                XXPermissions.startPermissionActivity(mActivity, permissions);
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

        // The non-cancelable loading dialog blocks further input until the async session callback
        // dismisses it.
        LoadingDialog loading = new LoadingDialog(mActivity, "处理中，请稍等..");
        loading.show();
        loading.setCancelable(false);
        // The bitrate is read from the container metadata; it may be null, which the fallback
        // below handles.
        metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(videoPath);
        String bitrate = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        try {
            metadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A file without a bitrate entry gets its average: bits over the duration in seconds.
        if (bitrate == null) {
            bitrate = String.valueOf(new File(videoPath).length() * 8000 / mp.getDuration());
        }
        // The metadata bitrate is in bits per second. It is scaled by the bitrate rate, divided by
        // MemoryConstants.MB (1048576) and passed with an M suffix. For example, 4000000 at 50%
        // gives 2000000, which is sent as "1.91M".
        float bitrateSize = (float) ConvertUtils.byte2MemorySize((long) (Long.parseLong(bitrate) * rateBitrate), MemoryConstants.MB);
        File dest = new File(Constant.DEST_FILE_DIR, filename);
        // trunc(x/2)*2 rounds each scaled dimension down to an even number, e.g. 1279 becomes
        // 1278, since common encoders need even sizes. The superfast preset trades compression for
        // speed. The callback runs when FFmpeg finishes.
        FFmpegKit.executeWithArgumentsAsync(new String[]{"-i", videoPath, "-vf", String.format(Locale.getDefault(), "scale=trunc(%d/2)*2:trunc(%d/2)*2", (int) (videoWidth * rateResolution), (int) (videoHeight * rateResolution)), "-b:v", String.format(Locale.getDefault(), "%.2fM", bitrateSize), "-preset", "superfast", dest.getAbsolutePath()}, (session) -> {
            loading.dismiss();
            if (session.getReturnCode().isValueSuccess()) {
                // The first successful run by a non-VIP user consumes the free trial.
                if (NewVipUtil.isNotVip(mActivity) && !NewVipUtil.isUseCompress()) {
                    NewVipUtil.setSpIsUseCompress();
                }

                loading.dismiss();
                Work work = new Work(FileUtils.getFileName(dest), dest.getAbsolutePath(), System.currentTimeMillis());
                work.setFileType(0);
                // The row id returned by the insert is stored on the Work before it is handed to
                // VideoPlayActivity.
                long id = AppDatabase.getInstance(mActivity).workDao().insertWork(work);
                work.setUid(id);
                // Scanning registers the new file with the media store so gallery apps can list
                // it.
                MediaScannerConnection.scanFile(mActivity, new String[]{dest.getAbsolutePath()}, null, null);
                ToastUtils.showLong("处理成功并保存到相册");
                VideoPlayActivity.start(mActivity, dest.getName(), work);
            } else {
                ToastUtils.showShort("处理失败");
            }

        });
        // Statistics time is in milliseconds, as is the player duration; e.g. 15000 of 60000 shows
        // 25%. Updates are moved to the UI thread because they touch the dialog.
        FFmpegKitConfig.enableStatisticsCallback((statistics) -> runOnUiThread(() -> {
            try {
                float currentTime = (float) statistics.getTime() / mp.getDuration();
                // Early statistics report no time yet, so nothing is shown until encoding
                // advances.
                if (currentTime <= 0.0F) {
                    return;
                }
                // Capped at 100 because encoded time can slightly exceed the player's duration.
                int percent = Math.min(100, (int) (currentTime * 100.0F));
                loading.setContent(String.format(Locale.getDefault(), "处理中，请稍等(%d%%)..", percent));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved here because the VideoView can lose its position while the activity is stopped.
        curPosition = binding.videoView.getCurrentPosition();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Resumes only if the user had been playing; otherwise the icon is just synced to the
        // paused state.
        if (isPlaying) {
            binding.videoView.seekTo((int) curPosition);
            binding.videoView.start();
            binding.btnPlay.setImageResource(R.drawable.pause);
        } else {
            binding.btnPlay.setImageResource(R.drawable.play);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The statistics callback is global to FFmpegKit; clearing it stops later sessions from
        // posting into this destroyed activity.
        FFmpegKitConfig.enableStatisticsCallback(null);
        if (metadataRetriever != null) {
            try {
                metadataRetriever.close();
            } catch (IOException e) {
                // Close declares IOException, which onDestroy cannot throw; sneakyThrow rethrows
                // it unchanged.
                throw VideoCompressActivity.<RuntimeException>sneakyThrow(e);
            }
        }

    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original checked exception propagates as
        // is.
        throw (T) thrown;
    }
}
