/*
 * Plays a picked video at a chosen speed and re-encodes it at that speed with FFmpegKit. initData
 * reads the title and video from the intent before initView starts a VideoView, a 100 ms polling
 * runnable that drives the slider, and the speed grid. Each prepare of the video, whether from
 * initView or from a speed click that resets the URI, applies the shared speed field to the
 * MediaPlayer. It also rescales the slider so its values are output time, and seeks multiply them
 * back by speed. Saving checks the trial limit and storage permission, runs FFmpeg asynchronously,
 * records a successful result in the database, and shows progress through a global statistics
 * callback that onDestroy clears.
 */
package com.velnovex.geshi.activities.video;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.PlaybackParams;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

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
import com.velnovex.geshi.adapter.VideoSpeedAdapter;
import com.velnovex.geshi.base.BaseActivity;
import com.velnovex.geshi.constant.Constant;
import com.velnovex.geshi.database.AppDatabase;
import com.velnovex.geshi.database.Work;
import com.velnovex.geshi.databinding.ActivityVideoChangeSpeedBinding;
import com.velnovex.geshi.model.VideoSpeedBean;
import com.velnovex.geshi.utils.CommonUtil;
import com.velnovex.geshi.utils.FFmpegUtils;
import com.velnovex.geshi.utils.NewVipUtil;
import com.velnovex.geshi.widget.CenterDialog;
import com.velnovex.geshi.widget.LoadingDialog;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 视频调速
 */
public class VideoChangeSpeedActivity extends BaseActivity<ActivityVideoChangeSpeedBinding> {
    public          String   title;
    public          String[] value       = {"0.25x", "0.5x", "1x", "1.5x", "2x"};
    /**
     * Read from the intent; its uri feeds playback, and its path is the FFmpeg input and the
     * source of the output extension.
     */
    public          Photo    selVideo    = null;
    /**
     * Playback and output speed factor; slider values are source milliseconds divided by it, so 1f
     * keeps them equal until a speed item is clicked.
     */
    public          float    speed       = 1f;
    /**
     * Kept in a field so the slider listeners can remove and re-post the same polling instance.
     */
    public          Runnable durRunnable = null;
    /**
     * Player captured in onPrepared; its duration is the source length used for save progress, so
     * it stays null until the first prepare.
     */
    public          MediaPlayer mp;
    /**
     * Drives the play button toggle; set true in initView because playback starts at once, and
     * again when each drag ends.
     */
    public  boolean                    isPlaying = false;

    @Override
    public void initData() {
        // Both extras come from the launching intent and are read before initView, which uses
        // them.
        title = getIntent().getStringExtra("param_title");
        selVideo = getIntent().getParcelableExtra("param_video");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_change_speed;
    }

    @Override
    public void initView() {
        initStatusBar(R.color.colorBackground, true);

        binding.navigation.tvTitle.setText(title);
        binding.navigation.btnBack.setOnClickListener(v -> finish());

        // Pausing leaves the polling runnable posted; resuming first seeks to the slider position
        // converted back to source time.
        binding.btnPlay.setOnClickListener(v -> {
            if (isPlaying) {
                binding.videoView.pause();
                binding.btnPlay.setImageResource(R.mipmap.video_play);
            } else {
                // For example, a slider value of 10000 at speed 2 seeks to 20000 ms in the source.
                binding.videoView.seekTo((int) (binding.slider.getValue() * speed));
                binding.videoView.start();
                binding.btnPlay.setImageResource(R.mipmap.video_pause);
            }
            isPlaying = !isPlaying;
        });

        // Playback starts before the player is prepared; the speed is applied later in the
        // prepared listener.
        binding.videoView.setVideoURI(selVideo.uri);
        binding.videoView.requestFocus();
        binding.videoView.start();
        isPlaying = true;
        binding.videoView.post(durRunnable = new Runnable() {
            @Override
            public void run() {
                // Converts the source position to output time and clamps it to the slider's upper
                // bound, since the Material slider rejects out-of-range values; at 0.5x, 4000 ms
                // of source shows as 8000. It reposts itself every 100 ms until a drag removes it.
                binding.slider.setValue(Math.min(binding.videoView.getCurrentPosition() / speed, binding.slider.getValueTo()));
                binding.videoView.postDelayed(this, 100);
            }
        });

        // Runs on every prepare, including those after a speed click resets the URI, so speed and
        // slider range are recomputed each time.
        binding.videoView.setOnPreparedListener(mp -> {
            this.mp = mp;
            PlaybackParams params = new PlaybackParams();
            params.setSpeed(speed);
            mp.setPlaybackParams(params);
            // Restarts from the beginning, so a speed change also rewinds the video.
            binding.videoView.seekTo(0);
            // For example, a 60000 ms video at 2x shows 30 seconds and gives the slider a range
            // ending at 30000.
            binding.tvDuration.setText(CommonUtil.convertSecondsToTime((long) (mp.getDuration() / speed / 1000f)));
            binding.slider.setValueTo(mp.getDuration() / speed);
            // Slider values are milliseconds, so the label divides by 1000 before formatting as
            // time.
            binding.slider.setLabelFormatter(value -> CommonUtil.convertSecondsToTime((long) (value / 1000)));
            // Each prepare adds the listeners anew, so those of the previous prepare go first.
            binding.slider.clearOnChangeListeners();
            binding.slider.clearOnSliderTouchListeners();
            binding.slider.addOnChangeListener((slider, value, fromUser) -> {
                binding.tvTime.setText(CommonUtil.convertSecondsToTime((long) (value / 1000)));
                if (fromUser) {
                    // Stops polling during a drag so it does not overwrite the thumb;
                    // onStopTrackingTouch posts the same runnable again.
                    binding.videoView.removeCallbacks(durRunnable);
                    binding.videoView.seekTo((int) (value * speed));
                }
            });
            binding.slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {
                    // isPlaying is not changed here, because the drag end always resumes playback
                    // and sets it true.
                    binding.videoView.pause();
                    binding.btnPlay.setImageResource(R.mipmap.video_play);
                }

                @SuppressLint("RestrictedApi")
                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    binding.videoView.start();
                    binding.btnPlay.setImageResource(R.mipmap.video_pause);
                    isPlaying = true;
                    binding.videoView.post(durRunnable);
                }
            });
        });
        // Restarting the player on completion makes playback loop.
        binding.videoView.setOnCompletionListener(mp ->mp.start());
        // Returning true marks the error as handled, so VideoView skips its own error handling and
        // only this dialog appears.
        binding.videoView.setOnErrorListener((mp, what, extra) ->{
            CenterDialog errorDialog = new CenterDialog(mActivity, R.layout.dialog_center_1, new int[]{R.id.tv_sure}, false);
            errorDialog.show();
            errorDialog.setCancelable(true);
            errorDialog.setText(R.id.tv_tips, "无法播放此视频");
            return true;
        });

        // When the user is not VIP and the trial is used up, nothing is saved; the VIP dialog and
        // toast appear only when isNotLogin returns false.
        binding.btnSaveVideo.setOnClickListener(v -> {
            //判断是否是普通用户且试用次数已用完
            if (NewVipUtil.isNotVip(mActivity) && NewVipUtil.isUseVideoChangeSpeed()) {
                //判断是否登录
                if (!NewVipUtil.isNotLogin(mActivity)) {
                    //显示VIP弹窗
                    NewVipUtil.showVipDialog(mActivity);
                    ToastUtils.showShort("已无试用次数，开通VIP无限使用");
                }
                return;
            }
            // The name is the current millis, a fixed suffix and the source extension, so an mp4
            // source gives a name like <millis>_视频调速.mp4.
            String dest = System.currentTimeMillis() + "_视频调速." + FileUtils.getFileExtension(selVideo.path);
            saveVideo(dest, selVideo.path);
        });

        initAdapter();
    }

    public final void initAdapter() {
        // A five-column grid lays out the speed items.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        binding.rvSpeed.setLayoutManager(layoutManager);

        VideoSpeedAdapter adapter = new VideoSpeedAdapter(VideoSpeedBean.getVideoSpeedList());
        binding.rvSpeed.setAdapter(adapter);

        // A click only stores the speed and resets the URI; the resulting prepare applies the new
        // speed and rescales the slider. positionIndex and the full refresh redraw every item
        // against the clicked position.
        adapter.setOnItemClickListener((position, speed) -> {
            this.speed = speed;
            binding.videoView.setVideoURI(selVideo.uri);
            binding.videoView.start();
            adapter.positionIndex = position;
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Either obtains storage permission or encodes; a grant through the dialog calls this again
     * with the same arguments, which then takes the encoding branch.
     */
    public final void saveVideo(String destFileName, String videoPath) {
        //检测存储权限
        if (!XXPermissions.isGranted(mActivity, Permission.Group.STORAGE)) {
            //已拒绝一次
            if (SPUtils.getInstance().getBoolean("isRequestPermission")) {
                ToastUtils.showShort("请给予存储权限以正常使用应用");
                XXPermissions.startPermissionActivity(mActivity, Permission.Group.STORAGE);
            } else {
                //显示Dialog，前往获取存储权限
                CenterDialog centerDialog = new CenterDialog(this, R.layout.dialog_center, new int[]{R.id.tv_cancle, R.id.tv_sure}, false);
                centerDialog.setOnCenterClickListener((dialog, view) -> {
                    if (view.getId() == R.id.tv_sure) {
                        XXPermissions.with(mActivity)
                                .permission(Permission.Group.STORAGE)
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        //获取权限成功
                                        saveVideo(destFileName, videoPath);
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        //获取权限失败
                                        SPUtils.getInstance().put("isRequestPermission", true);
                                        if (never) {
                                            XXPermissions.startPermissionActivity(mActivity, permissions);
                                        }
                                    }
                                });
                    }
                });
                centerDialog.show();
                centerDialog.setCancelable(false);
                centerDialog.setText(R.id.tv_tips, "保存文件需要获取存储权限，请点击确定前往获取");
            }
        } else {
            // The non-cancelable dialog blocks input until the FFmpeg callback dismisses it.
            LoadingDialog loadingDialog = new LoadingDialog(mActivity, "处理中，请稍等..");
            loadingDialog.show();
            loadingDialog.setCancelable(false);

            File file = new File(Constant.DEST_FILE_DIR, destFileName);
            // Removes any file with the same name so FFmpeg writes fresh output at that path.
            if (file.exists()) {
                file.delete();
            }
            // changePTS builds the arguments from the source path, output path and current speed;
            // the callback runs when the session ends, on success or failure.
            FFmpegKit.executeWithArgumentsAsync(FFmpegUtils.changePTS(videoPath, file.getAbsolutePath(), speed), session -> {
                loadingDialog.dismiss();
                if (session.getReturnCode().isValueSuccess()) {
                    // The first successful save by a non-VIP user marks the trial as used, which
                    // the save button checks next time.
                    if (NewVipUtil.isNotVip(mActivity) && !NewVipUtil.isUseVideoChangeSpeed()) {
                        NewVipUtil.setSpIsUseVideoChangeSpeed();
                    }
                    //存库
                    Work work = new Work(FileUtils.getFileName(file), file.getAbsolutePath(), System.currentTimeMillis());
                    work.setFileType(0);
                    // The value returned by insertWork is stored as uid before the work is handed
                    // to VideoPlayActivity.
                    work.setUid(AppDatabase.getInstance(mActivity).workDao().insertWork(work));
                    //通知相册
                    MediaScannerConnection.scanFile(mActivity, new String[]{file.getAbsolutePath()}, null, null);
                    ToastUtils.showLong("处理成功并保存到相册");
                    VideoPlayActivity.start(mActivity, file.getName(), work);
                } else {
                    ToastUtils.showShort("处理失败..");
                }
            });
            // Progress is processed output time over the output duration (source duration / speed),
            // e.g. 15000 of 60000 ms at 2x gives 50%.
            // Dialog updates are posted to the UI thread.
            FFmpegKitConfig.enableStatisticsCallback(statistics -> runOnUiThread(() -> {
                try {
                    // Any exception in this computation is caught and logged, which leaves the
                    // previous dialog text in place.
                    float p = (float) statistics.getTime() * speed / mp.getDuration();
                    // A ratio of zero or less, for example before any time is processed, leaves
                    // the text unchanged.
                    if (p <= 0) {
                        return;
                    }
                    // Caps the percentage at 100, so a ratio of 1.02 shows 100%.
                    int progress = Math.min(100, (int) (p * 100));
                    loadingDialog.setContent(String.format(Locale.getDefault(), "处理中，请稍等(%d%%)..", progress));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the global statistics callback so it no longer refers to this activity's dialog
        // and player after destruction.
        FFmpegKitConfig.enableStatisticsCallback(null);
    }
}
