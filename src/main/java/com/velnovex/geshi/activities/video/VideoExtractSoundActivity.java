/*
 * Lets the user pick one video from the album, previews it in a VideoView with a play/pause button
 * and a seek slider, and extracts its audio track to an MP3 with FFmpegKit. start opens the picker
 * and launches the activity with the chosen Photo. initData reads that Photo back before initView
 * wires up playback. While the video plays, a Runnable copies the playback position into the
 * slider every 100 ms; it is removed while the user drags and posted again on release. The extract
 * button calls pickAudioFromVideo, which checks storage permission and VIP trial use, then records
 * the output as a Work row and opens VideoPlayActivity.
 */
package com.velnovex.geshi.activities.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

import androidx.annotation.NonNull;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.ReturnCode;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.slider.Slider;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.velnovex.geshi.R;
import com.velnovex.geshi.activities.common.VideoPlayActivity;
import com.velnovex.geshi.base.BaseActivity;
import com.velnovex.geshi.constant.Constant;
import com.velnovex.geshi.database.AppDatabase;
import com.velnovex.geshi.database.Work;
import com.velnovex.geshi.databinding.ActivityVideoExtractSoundBinding;
import com.velnovex.geshi.utils.CommonUtil;
import com.velnovex.geshi.utils.GlideEngine;
import com.velnovex.geshi.utils.NewVipUtil;
import com.velnovex.geshi.widget.CenterDialog;
import com.velnovex.geshi.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoExtractSoundActivity extends BaseActivity<ActivityVideoExtractSoundBinding> {
    /**
     * Caption passed in by start and shown in the navigation bar.
     */
    public String title;
    public Photo selVideo = null;

    /**
     * Whether playback should be running: btnPlay toggles it, initView and slider release set it,
     * and onRestart reads it to decide whether to resume.
     */
    public boolean isPlaying;
    /**
     * Playback position in milliseconds, saved in onPause and sought to again in onRestart.
     */
    public float curPosition;
    /**
     * Player handed over by the prepared listener; it stays null until the video is prepared, so
     * the statistics callback reports no progress before then.
     */
    public MediaPlayer mp;

    /**
     * Opens the EasyPhotos album limited to a single video. Only a non-empty result launches this
     * activity, carrying the title and the selected Photo as extras; an empty result opens
     * nothing.
     */
    public static void start(Activity act, String title) {
        EasyPhotos.createAlbum(act, true, false, GlideEngine.getInstance())
                .setFileProviderAuthority("com.velnovex.geshi.fileprovider")
                .setCount(1)
                .filter("video")
                .setCleanMenu(false)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        if (photos.size() > 0) {
                            Photo photo = photos.get(0);
                            Intent intent = new Intent(act, VideoExtractSoundActivity.class);
                            intent.putExtra("param_title", title);
                            intent.putExtra("param_video", photo);
                            act.startActivity(intent);
                        }
                    }
                });
    }


    @Override
    public void initData() {
        title = getIntent().getStringExtra("param_title");
        selVideo = getIntent().getParcelableExtra("param_video");
    }

    @Override
    public void initView() {
        initStatusBar(R.color.colorBackground, true);
        binding.navigation.tvTitle.setText(title);
        binding.navigation.btnBack.setOnClickListener(view -> finish());
        binding.btnPlay.setOnClickListener(view -> {
            if (isPlaying) {
                binding.videoView.pause();
                binding.btnPlay.setImageResource(R.drawable.ic_play);
            } else {
                // Resumes from the slider's value because the user may have moved it while paused;
                // for example, a slider value of 12000 seeks to 12 s.
                binding.videoView.seekTo((int) binding.slider.getValue());
                binding.videoView.start();
                binding.btnPlay.setImageResource(R.drawable.ic_pause);
            }
            isPlaying = !isPlaying;
        });

        binding.videoView.setVideoURI(selVideo.uri);
        binding.videoView.requestFocus();
        binding.videoView.start();
        isPlaying = true;
        // The Runnable reschedules itself every 100 ms. Math.min keeps the position within the
        // slider's upper bound, which before prepare is still the layout's value.
        binding.videoView.post(durRunnable = new Runnable() {
            @Override
            public void run() {
                binding.slider.setValue(Math.min(binding.videoView.getCurrentPosition(), binding.slider.getValueTo()));
                binding.videoView.postDelayed(this, 100);
            }
        });
        // Both durations are in milliseconds, so slider values map directly to seekTo. Labels
        // divide by 1000 to get seconds; for example, 65000 is shown as 65 s.
        binding.videoView.setOnPreparedListener(mp -> {
            this.mp = mp;
            binding.tvDuration.setText(CommonUtil.convertSecondsToTime(mp.getDuration() / 1000));
            binding.slider.setValueTo(mp.getDuration());
            binding.slider.setLabelFormatter(value -> CommonUtil.convertSecondsToTime((long) (value / 1000f)));
            binding.slider.addOnChangeListener((slider, value, fromUser) -> {
                binding.tvTime.setText(CommonUtil.convertSecondsToTime((long) (value / 1000f)));
                if (fromUser) {
                    // Stops the position poll while the user drags, so the poll cannot overwrite
                    // the chosen position; onStopTrackingTouch posts it again.
                    binding.videoView.removeCallbacks(durRunnable);
                    binding.videoView.seekTo((int) value);
                }
            });
            binding.slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {
                    binding.videoView.pause();
                    binding.btnPlay.setImageResource(R.drawable.ic_play);
                }

                @SuppressLint("RestrictedApi")
                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    binding.videoView.start();
                    binding.btnPlay.setImageResource(R.drawable.ic_pause);
                    isPlaying = true;
                    binding.videoView.post(durRunnable);
                }
            });
        });
        // Restarts the same player on completion, so the preview loops.
        binding.videoView.setOnCompletionListener(MediaPlayer::start);
        // Returning true marks the error as handled, so VideoView shows no dialog of its own and
        // the completion listener is not called; this dialog is shown instead.
        binding.videoView.setOnErrorListener((mp, what, extra) -> {
            CenterDialog dialog = new CenterDialog(mActivity, R.layout.layout_dialog_content, new int[]{R.id.btn_ok}, false);
            dialog.show();
            dialog.setCancelable(true);
            dialog.setText(R.id.tv_content, "无法播放此视频");
            return true;
        });
        binding.btnCrop.setOnClickListener(v -> {
            // The output takes the video's base name with an .mp3 extension; for example, a source
            // named clip.mp4 yields clip.mp3 in Constant.DEST_FILE_DIR.
            pickAudioFromVideo(FileUtils.getFileNameNoExtension(selVideo.path) + ".mp3", selVideo.path);
        });
    }

    /**
     * Without storage permission, there are two paths. If a request was already denied (the
     * isRequestPermission flag), it shows a toast and opens the settings page. Otherwise it shows
     * a dialog whose OK button requests permission; when granted, the method runs again with the
     * same arguments. A denial sets the flag and, if the denial is permanent, opens settings.
     */
    public final void pickAudioFromVideo(String destFileName, String videoPath) {
        if (!XXPermissions.isGranted(mActivity, Permission.Group.STORAGE)) {
            if (SPUtils.getInstance().getBoolean("isRequestPermission")) {
                ToastUtils.showShort("请给予存储权限以正常使用应用");
                XXPermissions.startPermissionActivity(mActivity, Permission.Group.STORAGE);
            } else {
                CenterDialog dialog = new CenterDialog(this, R.layout.dialog_cancel_ok, new int[]{R.id.btn_cancel, R.id.btn_ok}, false);
                dialog.setOnCenterClickListener((mdialog, view) -> {
                    if (view.getId() == R.id.btn_ok) {
                        XXPermissions.with(mActivity)
                                .permission(Permission.Group.STORAGE)
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        pickAudioFromVideo(destFileName, videoPath);
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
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
                dialog.setText(R.id.tv_content, "保存文件需要获取存储权限，请点击确定前往获取");
            }
        } else {
            // A non-VIP user whose one trial is used up is stopped here. The VIP dialog appears
            // only when the user is logged in; otherwise the method returns without any message.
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

            // Any earlier file with the same name is removed before ffmpeg writes to this path.
            File file = new File(Constant.DEST_FILE_DIR, destFileName);
            if (file.exists()) {
                file.delete();
            }
            // Arguments are passed one by one so paths with spaces or quotes stay intact
            String[] command = {"-i", videoPath, "-vn", "-c:a", "mp3", file.getAbsolutePath()};
            // The -vn option drops the video stream and -c:a mp3 encodes the audio as MP3. The
            // callback runs once the session ends and closes the loading dialog whatever the
            // outcome.
            FFmpegKit.executeWithArgumentsAsync(command, session -> {
                final ReturnCode returnCode = session.getReturnCode();
                dialog.dismiss();
                if (returnCode.isValueSuccess()) {
                    // For a non-VIP user, the trial flag is set only after a successful
                    // extraction, so a failed run does not use up the trial.
                    if (NewVipUtil.isNotVip(mActivity) && !NewVipUtil.isUseVideoExtractSound()) {
                        NewVipUtil.setSpIsUseVideoExtractSound();
                    }
                    Work work = new Work(FileUtils.getFileName(file), file.getAbsolutePath(), System.currentTimeMillis());
                    work.setFileType(1);
                    // The id returned by the insert is stored back on the Work, so
                    // VideoPlayActivity receives a row that carries its key; fileType 1 marks
                    // audio output.
                    work.setUid(AppDatabase.getInstance(mActivity).workDao().insertWork(work));
                    ToastUtils.showLong("处理成功并保存到" + file.getAbsolutePath());
                    VideoPlayActivity.start(mActivity, file.getName(), work);
                } else {
                    ToastUtils.showShort("处理失败");
                }
            });

            /** 处理时间 */
            FFmpegKitConfig.enableStatisticsCallback(statistics -> {
                // The statistics callback is registered globally on FFmpegKitConfig for each run
                // and cleared in onDestroy; it shows no progress until the preview player exists.
                if (mp == null) {
                    return;
                }
                runOnUiThread(() -> {
                    try {
                        // Divides elapsed encode time by the video duration, both in milliseconds;
                        // for example, 30000 / 120000 gives 0.25, shown as 25%. The value is
                        // capped at 100, non-positive values are skipped, and the work runs on the
                        // UI thread because it updates the dialog.
                        float percent = (float) statistics.getTime() / mp.getDuration();
                        if (percent <= 0) return;
                        int progress = Math.min(100, (int) (percent * 100));
                        dialog.setContent(String.format(Locale.getDefault(), "处理中，请稍等(%d%%)..", progress));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_extract_sound;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the position because the VideoView's position may not survive the activity going
        // to the background.
        curPosition = binding.videoView.getCurrentPosition();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Resumes from the saved position only if playback was running; otherwise it only restores
        // the play icon.
        if (isPlaying) {
            binding.videoView.seekTo((int) curPosition);
            binding.videoView.start();
            binding.btnPlay.setImageResource(R.drawable.ic_pause);
        } else {
            binding.btnPlay.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Kept as a field so the slider listeners can remove and repost the same poll instance.
     */
    public Runnable durRunnable;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the global statistics callback so it no longer refers to this activity's player
        // and dialog.
        FFmpegKitConfig.enableStatisticsCallback(null);
    }
}
