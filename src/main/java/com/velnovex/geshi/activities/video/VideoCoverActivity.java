/*
 * Plays a picked video with a seek slider and a play/pause button, and on request writes a new MP4
 * that opens with a still image bundled with the app as a 3-second intro, followed by the source
 * video. initData reads the title and the picked Photo from the launching intent, and initView
 * then plays that Photo's uri. A Runnable polls the playback position into the slider every 100
 * ms, and user drags on the slider pause, seek and resume the playback. addCover first checks
 * storage permission, then a VIP gate, then runs FFmpeg asynchronously. While it runs, progress is
 * measured against the duration of the MediaPlayer kept in mp, and on success the result is stored
 * as a Work row and opened in VideoPlayActivity.
 */
package com.velnovex.geshi.activities.video;

import android.annotation.SuppressLint;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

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
import com.velnovex.geshi.databinding.ActivityVideoCoverBinding;
import com.velnovex.geshi.utils.CommonUtil;
import com.velnovex.geshi.utils.NewVipUtil;
import com.velnovex.geshi.widget.CenterDialog;
import com.velnovex.geshi.widget.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class VideoCoverActivity extends BaseActivity<ActivityVideoCoverBinding> {

    /**
     * Playback position in milliseconds, saved in onPause and sought back to in onRestart.
     */
    public float curPosition;
    /**
     * Set when playback starts automatically, toggled by the button and set again after a slider
     * drag; onRestart uses it to decide whether to resume.
     */
    public boolean isPlaying;
    public String title;
    public Photo selVideo = null;
    /**
     * Null until the VideoView is prepared, so the FFmpeg progress callback reports nothing before
     * then.
     */
    public MediaPlayer mp;
    /**
     * Kept in a field so a slider drag can remove the polling loop and re-post the same instance
     * when the drag ends.
     */
    public Runnable durRunnable;

    @Override
    public void initData() {
        title = getIntent().getStringExtra("param_title");
        selVideo = getIntent().getParcelableExtra("param_video");
    }

    @Override
    public void initView() {
        initStatusBar(R.color.colorBackground, true);
        binding.navigation.tvTitle.setText(title);
        binding.navigation.btnBack.setOnClickListener(v -> finish());
        binding.btnPlay.setOnClickListener(v -> {
            if (isPlaying) {
                binding.videoView.pause();
                binding.btnPlay.setImageResource(R.mipmap.video_play);
            } else {
                // Resumes from the slider's value, which is in milliseconds once the slider is
                // prepared, so a position picked while paused takes effect.
                binding.videoView.seekTo((int) binding.slider.getValue());
                binding.videoView.start();
                binding.btnPlay.setImageResource(R.mipmap.video_pause);
            }
            // Flipped after the branch, so the branch above tests the state from before the click.
            isPlaying = !isPlaying;
        });
        binding.videoView.setVideoURI(selVideo.uri);
        binding.videoView.requestFocus();
        binding.videoView.start();
        isPlaying = true;

        binding.videoView.post(durRunnable = new Runnable() {
            @Override
            public void run() {
                // Clamped because the Slider rejects values above valueTo; before preparation
                // valueTo is still the slider's default, and a position of 5200 with valueTo 5000
                // is set as 5000.
                binding.slider.setValue(Math.min(binding.videoView.getCurrentPosition(), binding.slider.getValueTo()));
                // Re-posts itself, so polling continues until removeCallbacks stops it.
                binding.videoView.postDelayed(this, 100);
            }
        });

        binding.videoView.setOnPreparedListener(mp -> {
            this.mp = mp;
            // getDuration is in milliseconds and is shown in whole seconds, e.g. 75500 becomes 75.
            binding.tvDuration.setText(CommonUtil.convertSecondsToTime(mp.getDuration() / 1000));
            binding.slider.setValueTo(mp.getDuration());
            binding.slider.setLabelFormatter(value -> CommonUtil.convertSecondsToTime((long) (value / 1000)));
            // The polling setValue also fires this listener; only user moves seek, and the polling
            // is stopped first so it cannot pull the thumb back during the drag.
            binding.slider.addOnChangeListener((slider, value, fromUser) -> {
                binding.tvTime.setText(CommonUtil.convertSecondsToTime((long) (value / 1000)));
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
                    binding.btnPlay.setImageResource(R.mipmap.video_play);
                }

                @SuppressLint("RestrictedApi")
                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    // Playback always restarts after a drag, even if it was paused before, so
                    // isPlaying is forced true to match.
                    binding.videoView.start();
                    binding.btnPlay.setImageResource(R.mipmap.video_pause);
                    isPlaying = true;
                    // Restarts the polling that the change listener removed during the drag.
                    binding.videoView.post(durRunnable);
                }
            });
        });

        // Restarting the player on completion makes the preview loop.
        binding.videoView.setOnCompletionListener(MediaPlayer::start);
        binding.videoView.setOnErrorListener((mp, what, extra) -> {
            CenterDialog dialog = new CenterDialog(mActivity, R.layout.dialog_center_1,
                    new int[]{R.id.tv_sure}, false);
            dialog.show();
            dialog.setCancelable(true);
            dialog.setText(R.id.tv_tips, "无法播放此视频");
            // Returning true marks the error as handled, so VideoView shows no default error
            // dialog of its own.
            return true;
        });

        // Output name is a timestamp and the source base name with ".mp4", so it never names the
        // source itself, e.g. an earlier result picked again.
        binding.btnCrop.setOnClickListener(view -> addCover(System.currentTimeMillis() + "_" + FileUtils.getFileNameNoExtension(selVideo.path) + ".mp4", selVideo.path));
    }

    /**
     * Runs only when storage permission is granted and the VIP gate passes; otherwise it shows a
     * prompt and returns, and a grant from the prompt calls it again with the same arguments.
     */
    public final void addCover(String fileName, String videoPath) {
        if (!XXPermissions.isGranted(mActivity, Permission.Group.STORAGE)) {
            // The flag is stored in onDenied, so only the first refusal gets the explanation
            // dialog; later calls go straight to the system settings page.
            if (SPUtils.getInstance().getBoolean("isRequestPermission")) {
                ToastUtils.showShort("请给予存储权限以正常使用应用");
                XXPermissions.startPermissionActivity(mActivity, Permission.Group.STORAGE);
                return;
            }
            CenterDialog dialog = new CenterDialog(this, R.layout.dialog_center,
                    new int[]{R.id.tv_cancle, R.id.tv_sure}, false);
            dialog.setOnCenterClickListener((centerDialog, v) -> {
                // Only the confirm button requests the permission; cancel just closes the dialog.
                if (v.getId() == R.id.tv_sure) {
                    XXPermissions.with(mActivity).permission(Permission.Group.STORAGE)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                                    addCover(fileName, videoPath);
                                }

                                @Override
                                public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                                    SPUtils.getInstance().put("isRequestPermission", true);
                                    if (doNotAskAgain) {
                                        XXPermissions.startPermissionActivity(mActivity, permissions);
                                    }
                                }
                            });
                }
            });
            dialog.show();
            dialog.setCancelable(false);
            dialog.setText(R.id.tv_tips, "保存文件需要获取存储权限，请点击确定前往获取");
            return;
        }
        // A non-VIP user stops here when NewVipUtil.isUseVideoExtractSound is true; the VIP dialog
        // and toast are shown only to a logged-in user.
        if (NewVipUtil.isNotVip(mActivity) && NewVipUtil.isUseVideoExtractSound()) {
            if (!NewVipUtil.isNotLogin(mActivity)) {
                NewVipUtil.showVipDialog(mActivity);
                ToastUtils.showShort("已无试用次数，开通VIP无限使用");
            }
            return;
        }
        LoadingDialog dialog = new LoadingDialog(mActivity, "处理中，请稍等..");
        dialog.show();
        dialog.setCancelable(false);

        // Any earlier file of the same name is removed first.
        File destFile = new File(Constant.DEST_FILE_DIR, fileName);
        if (destFile.exists()) {
            destFile.delete();
        }

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(videoPath);
        String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        // A video turned by 90 or 270 degrees, as phones record portrait, plays with its sides swapped.
        String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // For example, metadata of 1920x1080 with rotation 90 becomes 1080x1920, so the output
        // keeps the orientation the video plays in.
        if ("90".equals(rotation) || "270".equals(rotation)) {
            String side = width;
            width = height;
            height = side;
        }
        try {
            // release declares IOException on newer API levels, so it is caught here.
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The intro still ships with the app and is copied out for FFmpeg to read.
        File cover = new File(getExternalCacheDir(), "cover.jpg");
        // The image is copied again on every call and overwrites the previous cache copy.
        CommonUtil.rawResourceToFile(getResources(), R.raw.cover, cover);
        // Prepends a still image as a 3-second intro, scaled to the video's width x height
        String[] arguments = new String[]{
                "-y", "-loop", "1", "-framerate", "1", "-t", "3",
                "-i", cover.getAbsolutePath(),
                "-i", videoPath,
                "-f", "lavfi", "-t", "3", "-i", "anullsrc=channel_layout=stereo:sample_rate=44100",
                "-filter_complex", "[0:v]scale=iw:ih[outv0];[1:v]scale=iw:ih[outv1];[outv0][outv1]concat=n=2:v=1:a=0:unsafe=1[outv];[2:a][1:a]concat=n=2:v=0:a=1[outa]",
                "-map", "[outv]", "-map", "[outa]",
                "-r", "15", "-b", "1M", "-f", "mp4", "-vcodec", "libx264", "-c:a", "aac", "-pix_fmt", "yuv420p",
                "-s", width + "x" + height,
                "-preset", "superfast",
                destFile.getAbsolutePath()
        };
        // The call returns at once; the callback closes the loading dialog and, on success,
        // inserts the Work with file type 0, stores the generated uid on it and opens the result.
        FFmpegKit.executeWithArgumentsAsync(arguments, session -> {
            dialog.dismiss();
            if (session.getReturnCode().isValueSuccess()) {
                Work work = new Work(FileUtils.getFileName(destFile), destFile.getAbsolutePath(), System.currentTimeMillis());
                work.setFileType(0);
                long uid = AppDatabase.getInstance(mActivity).workDao().insertWork(work);
                work.setUid(uid);
                ToastUtils.showLong("处理成功并保存到" + destFile.getAbsolutePath());
                VideoPlayActivity.start(mActivity, destFile.getName(), work);
            } else {
                ToastUtils.showShort("处理失败");
            }
        });
        // The statistics callback is global to FFmpegKit, so each call replaces the previous one.
        FFmpegKitConfig.enableStatisticsCallback(statistics -> {
            if (mp == null) {
                return;
            }
            runOnUiThread(() -> {
                try {
                    // Output time in milliseconds divided by the source duration, e.g. 6000 /
                    // 30000 gives 0.2, shown as 20%; the 3-second intro makes the output longer
                    // than the source, so the percent is capped at 100.
                    float process = (float) statistics.getTime() / mp.getDuration();
                    // Statistics without a positive time leave the text unchanged.
                    if (process <= 0) {
                        return;
                    }
                    int percent = Math.min(100, (int) (process * 100));
                    dialog.setContent(String.format(Locale.getDefault(), "处理中，请稍等(%d%%)..", percent));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved here because the VideoView may lose its position while the activity is stopped.
        curPosition = binding.videoView.getCurrentPosition();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (isPlaying) {
            binding.videoView.seekTo((int) curPosition);
            binding.videoView.start();
            binding.btnPlay.setImageResource(R.mipmap.video_pause);
        } else {
            binding.btnPlay.setImageResource(R.mipmap.video_play);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the global callback so later FFmpeg statistics no longer reach this activity's
        // dialog or player.
        FFmpegKitConfig.enableStatisticsCallback(null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_cover;
    }
}
