/*
 * Plays the chosen video on a loop with a seek slider kept in step, and writes a reversed copy
 * through FFmpeg, either picture only or picture plus audio. The play button, the slider touch
 * handlers and the lifecycle callbacks share the isPlaying and curPosition fields. durRunnable
 * polls the playback position every 100 ms and copies it onto the slider. reverseVideo checks
 * storage permission first, calling itself again once permission is granted, then applies a
 * one-use trial check for non-members. It then runs an async FFmpeg command whose success path
 * stores a Work row, scans the file and opens the player, while a global statistics callback,
 * cleared in onDestroy, shows progress.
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
import com.velnovex.geshi.databinding.ActivityVideoReverseBinding;
import com.velnovex.geshi.utils.CommonUtil;
import com.velnovex.geshi.utils.NewVipUtil;
import com.velnovex.geshi.widget.CenterDialog;
import com.velnovex.geshi.widget.LoadingDialog;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class VideoReverseActivity extends BaseActivity<ActivityVideoReverseBinding> {

    /**
     * Playback position in milliseconds, saved in onPause and restored in onRestart only while
     * isPlaying is set.
     */
    public float curPosition;

    /**
     * Decides whether the play button pauses or resumes; it is set true at start and after each
     * slider drag.
     */
    public boolean isPlaying;

    public String title;
    public Photo selVideo = null;
    /**
     * Assigned in the prepared listener; the FFmpeg progress callback uses its duration as the
     * denominator for the percentage.
     */
    public MediaPlayer mp;
    /**
     * Self-reposting poll task kept in a field so a user drag can remove it and releasing the
     * slider can post it again.
     */
    public Runnable durRunnable;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_reverse;
    }

    @Override
    public void initData() {
        title = getIntent().getStringExtra("param_title");
        selVideo = getIntent().getParcelableExtra("param_video");
    }

    @Override
    public void initView() {
        initStatusBar(R.color.white, true);

        binding.navigation.tvTitle.setText(title);
        binding.navigation.btnBack.setOnClickListener(view -> finish());

        binding.btnPlay.setOnClickListener(view -> {
            if(isPlaying){
                binding.videoView.pause();
                binding.btnPlay.setImageResource(R.drawable.ic_baseline_play_arrow_24);
            }else {
                // Slider values are milliseconds because valueTo is set to the duration, so the
                // value can go straight to seekTo.
                binding.videoView.seekTo((int) binding.slider.getValue());
                binding.videoView.start();
                binding.btnPlay.setImageResource(R.drawable.ic_baseline_pause_24);

            }
            isPlaying = !isPlaying;

        });
        binding.videoView.setVideoURI(selVideo.uri);
        binding.videoView.requestFocus();
        binding.videoView.start();
        isPlaying = true;
        binding.videoView.post(durRunnable = new Runnable() {
            @Override
            public void run() {
                // Clamping keeps the value inside the slider's range, which becomes the video
                // duration once the video is prepared.
                binding.slider.setValue(Math.min(binding.videoView.getCurrentPosition(),binding.slider.getValueTo()));
                // Reposts itself every 100 ms; only a user change on the slider removes it.
                binding.videoView.postDelayed(this,100);
            }
        });

        binding.videoView.setOnPreparedListener(mp -> {
            this.mp = mp;
            // Duration is in milliseconds, so dividing by 1000 gives whole seconds, e.g. 65432 ms
            // is formatted as 65 seconds.
            binding.tvDuration.setText(CommonUtil.convertSecondsToTime(mp.getDuration()/1000));
            binding.slider.setValueTo(mp.getDuration());
            binding.slider.setLabelFormatter(value -> CommonUtil.convertSecondsToTime((long) (value/1000f)));
            // Fires for polled updates as well as drags; only user changes stop the poll and seek,
            // so polling does not overwrite a drag in progress.
            binding.slider.addOnChangeListener((slider, value, fromUser) -> {
                binding.tvTime.setText(CommonUtil.convertSecondsToTime((long) (value/1000f)));
                if(fromUser){
                    binding.videoView.removeCallbacks(durRunnable);
                    binding.videoView.seekTo((int) value);
                }
            });
            binding.slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {
                    binding.videoView.pause();
                    binding.btnPlay.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                }

                @SuppressLint("RestrictedApi")
                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    // Releasing the slider always resumes playback and restarts polling, whatever
                    // the state was before the drag.
                    binding.videoView.start();
                    binding.btnPlay.setImageResource(R.drawable.ic_baseline_pause_24);
                    isPlaying = true;
                    binding.videoView.post(durRunnable);
                }
            });
        });

        // Starting the player again on completion makes the video loop.
        binding.videoView.setOnCompletionListener(MediaPlayer::start);

        // Returning true marks the error as handled, so VideoView neither shows its own error
        // dialog nor calls the completion listener.
        binding.videoView.setOnErrorListener((mp, what, extra) -> {
            int[] buttons = {R.id.btn_sure};
            CenterDialog centerDialog = new CenterDialog(mActivity, R.layout.dialog_reminder, buttons, false);

            centerDialog.show();
            centerDialog.setCancelable(true);

            centerDialog.setText(R.id.et_content, "无法播放此视频");
            return true;
        });

        // The name is the current millis plus a suffix and the source extension, so each run gets
        // its own file; the flag chooses whether the audio is reversed too.
        binding.btnVideoRetreat.setOnClickListener(view -> reverseVideo(false, System.currentTimeMillis() + "_视频倒放." + FileUtils.getFileExtension(selVideo.path),selVideo.path));

        binding.btnAllRetreat.setOnClickListener(view -> reverseVideo(true,System.currentTimeMillis() + "_音视频倒放." + FileUtils.getFileExtension(selVideo.path),selVideo.path));
    }

    public final void reverseVideo(boolean isAll, String fileName, String inputFilePath) {

        // Without storage permission nothing is processed; the stored flag chooses between opening
        // the settings page and showing the request dialog.
        if(!XXPermissions.isGranted(mActivity,Permission.Group.STORAGE)){//没有存储权限

            if(SPUtils.getInstance().getBoolean("isRequestPermission")){//已经强行拒绝过了
                ToastUtils.showShort("请给予存储权限以正常使用应用");
                XXPermissions.startPermissionActivity(mActivity, Permission.Group.STORAGE);
            }else {
                CenterDialog centerDialog = new CenterDialog(this, R.layout.dialog_request_permission, new int[]{R.id.btn_cancel, R.id.btn_sure}, false);
                centerDialog.setOnCenterClickListener((dialog, view) -> {
                    //点击确认获取权限
                    if (view.getId() == R.id.btn_sure){
                        //获取权限方法
                        XXPermissions.with(mActivity).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // Re-entering with the same arguments passes the permission check
                                // and starts processing at once.
                                reverseVideo(isAll,fileName,inputFilePath);
                            }
                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                //记录拒绝过了
                                SPUtils.getInstance().put("isRequestPermission",true);
                                if (never) {
                                    //跳转到对应权限设置界面
                                    XXPermissions.startPermissionActivity(mActivity, permissions);
                                }
                            }
                        });
                    }
                });
                centerDialog.show();
                centerDialog.setCancelable(false);
                centerDialog.setText(R.id.et_content,"保存文件需要获取存储权限，请点击确定前往获取");
            }
        }else {
            // Non-members who have used the trial stop here; the dialog and toast appear only when
            // logged in, otherwise the method returns silently.
            if(NewVipUtil.isNotVip(mActivity)){//未开通会员
                if (NewVipUtil.isUseVideoReverse()) {//已经使用过一次了
                    if (!NewVipUtil.isNotLogin(mActivity)) {//已登录
                        NewVipUtil.showVipDialog(mActivity);
                        ToastUtils.showShort("已无试用次数，开通VIP无限使用");
                    }
                    return;
                }
            }
            LoadingDialog loadingDialog = new LoadingDialog(mActivity,"处理中，请稍等..");

            loadingDialog.show();
            loadingDialog.setCancelable(false);

            //输出路径、文件名
            File dest = new File(Constant.DEST_FILE_DIR, fileName);
            // Any existing file of the same name is removed first because the command has no
            // overwrite flag.
            if (dest.exists()) {
                dest.delete();
            }

            // Both commands reverse frames with the reverse filter; isAll adds areverse so the
            // audio track is reversed as well.
            String[] cmd = isAll ? new String[]{"-i", inputFilePath, "-vf", "reverse", "-af", "areverse", "-preset", "superfast", dest.getAbsolutePath()}
                    : new String[]{"-i", inputFilePath, "-vf", "reverse", "-preset", "superfast", dest.getAbsolutePath()};

            // Runs after FFmpeg finishes; the loading dialog is dismissed on both success and
            // failure.
            FFmpegKit.executeWithArgumentsAsync(cmd, session -> {

                loadingDialog.dismiss();

                if (session.getReturnCode().isValueSuccess()) {
                    //记录已使用过试用次数
                    if(NewVipUtil.isNotVip(mActivity) && !NewVipUtil.isUseVideoReverse()){//未开通会员
                        NewVipUtil.setSpIsUseVideoReverse();
                    }

                    Work work = new Work(FileUtils.getFileName(dest), dest.getAbsolutePath(), System.currentTimeMillis());
                    work.setFileType(0);
                    // The row id returned by the insert is stored on the work before it is handed
                    // to the player.
                    long uid = AppDatabase.getInstance(mActivity).workDao().insertWork(work);
                    work.setUid(uid);

                    // Scanning adds the new file to the media store so the gallery can list it.
                    MediaScannerConnection.scanFile(mActivity, new String[]{dest.getAbsolutePath()}, null, null);
                    ToastUtils.showLong("处理成功并保存到相册");
                    VideoPlayActivity.start(mActivity,dest.getName(),work);
                }else {
                    ToastUtils.showShort("处理失败..");
                }
                });


            // Registered after the command starts and global to FFmpegKitConfig, so it stays
            // active until onDestroy clears it.
            FFmpegKitConfig.enableStatisticsCallback(statistics -> runOnUiThread(() -> {
                try {
                    // Both values are milliseconds, e.g. 3000 processed out of 12000 gives 0.25
                    // and shows 25%.
                    float p = (float) statistics.getTime() /mp.getDuration();

                    // A ratio of zero or below, as before any time is reported, leaves the text
                    // unchanged.
                    if(p <= 0){
                        return;
                    }

                    int progress = (int) (p * 100);
                    // Caps the display at 100 when the processed time exceeds the player's
                    // duration.
                    progress = Math.min(progress,100);

                    loadingDialog.setContent(String.format(Locale.getDefault(),"处理中，请稍等(%d%%)..",progress));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the position so onRestart can seek back to it.
        curPosition = binding.videoView.getCurrentPosition();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Resumes only if the video was playing; otherwise it just restores the play icon.
        if(isPlaying){
            binding.videoView.seekTo((int) curPosition);
            binding.videoView.start();
            binding.btnPlay.setImageResource(R.drawable.ic_baseline_pause_24);
        }else {
            binding.btnPlay.setImageResource(R.drawable.ic_baseline_play_arrow_24);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the global callback stops it from updating a dialog that belongs to this
        // destroyed activity.
        FFmpegKitConfig.enableStatisticsCallback(null);
    }
}
