/*
 * Plays the chosen video in a loop with a seek slider and a play/pause button, lets the user pick
 * one of four mirror modes, and renders the chosen mode into a new file with FFmpegKit. initData
 * reads the title and video from the launching Intent before initView wires the player, slider and
 * mode buttons. The selected mode is kept in the type field, which mirrorVideo reads when it
 * builds the FFmpeg arguments. mirrorVideo checks storage permission and the VIP trial, runs
 * FFmpeg asynchronously, stores the output as a Work row, scans it into the media store and opens
 * the player. The prepared MediaPlayer supplies the duration used for progress percentages.
 */
package com.velnovex.geshi.activities.video;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;

import androidx.annotation.NonNull;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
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
import com.velnovex.geshi.databinding.ActivityVideoMirrorBinding;
import com.velnovex.geshi.utils.CommonUtil;
import com.velnovex.geshi.utils.NewVipUtil;
import com.velnovex.geshi.widget.CenterDialog;
import com.velnovex.geshi.widget.LoadingDialog;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 视频镜像
 */
public class VideoMirrorActivity extends BaseActivity<ActivityVideoMirrorBinding> {
    public String title;
    /**
     * Source video from the "param_video" extra; its uri feeds the VideoView and its path is the
     * FFmpeg input, so initView dereferences it without a null check.
     */
    public Photo selVideo = null;

    /**
     * Mirror mode 0–3 chosen by setMirrorType; it starts at 0, so the first option is highlighted
     * and used until another is tapped.
     */
    public int type;
    /**
     * Player handed over by the prepared listener; the progress callback in mirrorVideo divides by
     * its duration, so it is null until the video is prepared.
     */
    public MediaPlayer mp;
    /**
     * Playback position in milliseconds, saved in onPause and sought back to in onRestart.
     */
    public float curPosition;
    /**
     * Whether playback should be running; the play button flips it and onRestart uses it to decide
     * whether to resume.
     */
    public boolean isPlaying;
    /**
     * Polling task that copies the VideoView position to the slider every 100 ms; it is kept in a
     * field so a drag can remove it and releasing the thumb can post it again.
     */
    public Runnable durRunnable;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_mirror;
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

        binding.btnPlay.setOnClickListener(v -> {
            if (isPlaying) {
                binding.videoView.pause();
                binding.btnPlay.setImageResource(R.mipmap.ic_bf);
            } else {
                // The slider is in milliseconds, like seekTo, so a position chosen while paused
                // takes effect on resume.
                binding.videoView.seekTo((int) (binding.slider.getValue()));
                binding.videoView.start();
                binding.btnPlay.setImageResource(R.mipmap.ic_zt);
            }
            isPlaying = !isPlaying;
        });

        binding.videoView.setVideoURI(selVideo.uri);
        binding.videoView.requestFocus();
        binding.videoView.start();
        // Matches the autoplay started just above, so the first tap on the button pauses.
        isPlaying = true;
        binding.videoView.post(durRunnable = new Runnable() {
            @Override
            public void run() {
                // The value is clamped to valueTo because Slider rejects values outside its range;
                // before preparation valueTo still holds the layout's default.
                binding.slider.setValue(Math.min(binding.videoView.getCurrentPosition(), binding.slider.getValueTo()));
                // Reposts itself, so the loop keeps running until its callbacks are removed.
                binding.videoView.postDelayed(this, 100);
            }
        });
        binding.videoView.setOnPreparedListener(mp -> {
            this.mp = mp;
            // The duration is in milliseconds and is divided by 1000 because convertSecondsToTime
            // takes seconds, e.g. 125000 ms becomes 125.
            binding.tvDuration.setText(CommonUtil.convertSecondsToTime(mp.getDuration() / 1000));
            binding.slider.setValueTo(mp.getDuration());
            binding.slider.setLabelFormatter(value -> CommonUtil.convertSecondsToTime((long) (value / 1000)));
            binding.slider.addOnChangeListener((slider, value, fromUser) -> {
                binding.tvTime.setText(CommonUtil.convertSecondsToTime((long) (value / 1000)));
                // Polling updates arrive with fromUser false and only refresh the time label; a
                // drag also removes the polling task so it cannot pull the thumb back while
                // seeking.
                if (fromUser) {
                    binding.videoView.removeCallbacks(durRunnable);
                    binding.videoView.seekTo((int) value);
                }
            });
            binding.slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {
                    binding.videoView.pause();
                    binding.btnPlay.setImageResource(R.mipmap.ic_bf);
                }

                @SuppressLint("RestrictedApi")
                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    // Releasing the thumb always resumes playback and restarts polling, even if
                    // the video was paused before the drag.
                    binding.videoView.start();
                    binding.btnPlay.setImageResource(R.mipmap.ic_zt);
                    isPlaying = true;
                    binding.videoView.post(durRunnable);
                }
            });
        });
        // Restarting on completion makes the preview loop.
        binding.videoView.setOnCompletionListener(mp -> mp.start());
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and does not call the completion listener.
        binding.videoView.setOnErrorListener((mp, what, extra) -> {
            int[] btnIds = {R.id.tv_ok};
            CenterDialog dialog = new CenterDialog(mActivity, R.layout.dialog_center_ok, btnIds, false);
            dialog.show();
            dialog.setCancelable(true);
            dialog.setText(R.id.tv_dialog_content, "无法播放此视频");
            return true;
        });

        // Applies the highlight for the current type, which is 0 on first launch.
        setMirrorType(type);
        binding.llZyjx.setOnClickListener(v -> setMirrorType(0));
        binding.llSxjx.setOnClickListener(v -> setMirrorType(1));
        binding.llZydc.setOnClickListener(v -> setMirrorType(2));
        binding.llSxdc.setOnClickListener(v -> setMirrorType(3));

        binding.btnVideoMirror.setOnClickListener(v -> {
            // The output keeps the source's extension, so FFmpeg writes the same container type,
            // e.g. a .mp4 input gives "<millis>_视频镜像.mp4".
            String name = System.currentTimeMillis() + "_视频镜像." + FileUtils.getFileExtension(selVideo.path);
            mirrorVideo(name, selVideo.path);
        });
    }


    /**
     * All four indicators are reset to bg_circle_19 before the chosen one gets bg_circle_20, so at
     * most one stays highlighted.
     */
    public final void setMirrorType(int type) {
        this.type = type;
        binding.ivZyjx.setBackgroundResource(R.drawable.bg_circle_19);
        binding.ivSxjx.setBackgroundResource(R.drawable.bg_circle_19);
        binding.ivZydc.setBackgroundResource(R.drawable.bg_circle_19);
        binding.ivSxdc.setBackgroundResource(R.drawable.bg_circle_19);
        switch (type) {
            case 0:
                binding.ivZyjx.setBackgroundResource(R.drawable.bg_circle_20);
                break;
            case 1:
                binding.ivSxjx.setBackgroundResource(R.drawable.bg_circle_20);
                break;
            case 2:
                binding.ivZydc.setBackgroundResource(R.drawable.bg_circle_20);
                break;
            case 3:
                binding.ivSxdc.setBackgroundResource(R.drawable.bg_circle_20);
                break;
        }
    }

    /**
     * Runs only after storage permission and the trial check pass; otherwise it returns early and
     * may be re-entered from the permission callback.
     */
    public final void mirrorVideo(String destFileName, String videoPath) {
        if (!XXPermissions.isGranted(mActivity, Permission.Group.STORAGE)) {
            // The flag is set after any denial; from then on the user is sent straight to the
            // settings screen instead of seeing the explanation dialog.
            if (SPUtils.getInstance().getBoolean("isRequestPermission")) {
                ToastUtils.showShort("请给予存储权限以正常使用应用");
                XXPermissions.startPermissionActivity(mActivity, Permission.Group.STORAGE);
            } else {
                CenterDialog dialog = new CenterDialog(this, R.layout.dialog_center, new int[]{R.id.tv_cancle, R.id.tv_sure}, false);
                dialog.setOnCenterClickListener((dialog1, view) -> {
                    if (view.getId() == R.id.tv_sure) {
                        XXPermissions.with(mActivity)
                                .permission(Permission.Group.STORAGE)
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        // Once permission is granted, the same file name and path
                                        // are retried through the full check sequence.
                                        mirrorVideo(destFileName, videoPath);
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        SPUtils.getInstance().put("isRequestPermission", true);
                                        // never means the permission was permanently denied, so
                                        // only the settings screen can grant it.
                                        if (never) {
                                            XXPermissions.startPermissionActivity(mActivity, permissions);
                                        }
                                    }
                                });
                    }
                });
                dialog.show();
                dialog.setCancelable(false);
                dialog.setText(R.id.tv_tips, "保存文件需要获取存储权限，请点击确定前往获取");
            }
            return;
        }
        // A non-VIP user gets one run; the isUseVideoMirror flag is set after the first success.
        // When isNotLogin is true, it returns without showing the VIP dialog.
        if (NewVipUtil.isNotVip(mActivity) && NewVipUtil.isUseVideoMirror()) {
            if (!NewVipUtil.isNotLogin(mActivity)) {
                NewVipUtil.showVipDialog(mActivity);
                ToastUtils.showShort("已无试用次数，开通VIP无限使用");
            }
            return;
        }
        LoadingDialog loading = new LoadingDialog(mActivity, "处理中，请稍等..");
        loading.show();
        loading.setCancelable(false);
        // The arguments carry no -y overwrite flag, so an existing file of the same name is
        // deleted first.
        File dest = new File(Constant.DEST_FILE_DIR, destFileName);
        if (dest.exists()) {
            dest.delete();
        }
        String[] command = {};
        switch (type) {
            case 0:
                // -preset superfast tells the encoder to favour speed over compression.
                command = new String[]{"-i", videoPath, "-vf", "hflip", "-preset", "superfast", dest.getAbsolutePath()};
                break;
            case 1:
                command = new String[]{"-i", videoPath, "-vf", "vflip", "-preset", "superfast", dest.getAbsolutePath()};
                break;
            case 2:
                // pad doubles the width with the original on the left, and the hflip copy is
                // overlaid at x=w (the original width), e.g. 1280x720 becomes 2560x720 with a
                // mirrored right half.
                command = new String[]{"-i", videoPath, "-filter_complex", "[0:v]pad=w=2*iw[a];[0:v]hflip[b];[a][b]overlay=x=w", "-preset", "superfast", dest.getAbsolutePath()};
                break;
            case 3:
                // The top half (iw by ih/2 from 0,0) is flipped and laid over the bottom half at
                // y=H/2, keeping the input size, e.g. a 720-row frame's rows 0–359 are mirrored
                // into rows 360–719.
                command = new String[]{"-i", videoPath, "-vf", "split [main][tmp];[tmp] crop=iw:ih/2:0:0, vflip [flip];[main][flip] overlay=0:H/2", "-preset", "superfast", dest.getAbsolutePath()};
                break;
        }
        FFmpegKit.executeWithArgumentsAsync(command, session -> {
            // The dialog is dismissed before the result check, so it closes on success and failure
            // alike.
            loading.dismiss();
            if (session.getReturnCode().isValueSuccess()) {
                if (NewVipUtil.isNotVip(mActivity) && !NewVipUtil.isUseVideoMirror())
                    NewVipUtil.setSpIsUseVideoMirror();
                Work work = new Work(FileUtils.getFileName(dest), dest.getAbsolutePath(), System.currentTimeMillis());
                work.setFileType(0);
                // The uid from the insert is set on the Work, so VideoPlayActivity receives the
                // stored row.
                long uid = AppDatabase.getInstance(mActivity).workDao().insertWork(work);
                work.setUid(uid);
                // Scanning registers the new file with the media store so it appears in the
                // gallery.
                MediaScannerConnection.scanFile(mActivity, new String[]{dest.getAbsolutePath()}, null, null);
                ToastUtils.showLong("处理成功并保存到相册");
                VideoPlayActivity.start(mActivity, dest.getName(), work);
            } else {
                ToastUtils.showShort("处理失败..");
            }
        });
        // The statistics callback is global to FFmpegKitConfig and is posted to the UI thread
        // because it updates the dialog. Time and duration are both in ms, e.g. 30000 / 120000
        // gives 0.25, shown as 25%, capped at 100.
        FFmpegKitConfig.enableStatisticsCallback(statistics -> runOnUiThread(() -> {
            try {
                float v = (float) statistics.getTime() / mp.getDuration();
                // Early or zero statistics leave the initial text in place.
                if (v <= 0) return;
                int i = Math.min(100, (int) (v * 100));
                loading.setContent(String.format(Locale.getDefault(), "处理中，请稍等(%d%%)..", i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the position so onRestart can seek back to it.
        curPosition = binding.videoView.getCurrentPosition();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Resumes only if playback was running; otherwise it just restores the play icon.
        if (isPlaying) {
            binding.videoView.seekTo((int) curPosition);
            binding.videoView.start();
            binding.btnPlay.setImageResource(R.mipmap.ic_zt);
        } else {
            binding.btnPlay.setImageResource(R.mipmap.ic_bf);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the global callback so it no longer updates this activity's dialog.
        FFmpegKitConfig.enableStatisticsCallback(null);
    }
}
