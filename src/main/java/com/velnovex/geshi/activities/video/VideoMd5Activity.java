/*
 * Lets the user preview a video passed in by intent, then make a copy whose bytes, and so its MD5,
 * differ from the source. initView starts playback and keeps a slider in sync through a runnable
 * that reposts itself on the video view. It also gates the convert button behind login and a
 * single free use for non-VIP users. changeVideoMd5 first secures storage permission, then copies
 * the file on a background thread, appends a newline and a short marker, and checks that the MD5
 * changed. On success the copy is recorded in the database, passed to the media scanner and opened
 * in VideoPlayActivity.
 */
package com.velnovex.geshi.activities.video;

import android.annotation.SuppressLint;
import android.media.MediaScannerConnection;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ThreadUtils;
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
import com.velnovex.geshi.databinding.ActivityVideoExtractSoundBinding;
import com.velnovex.geshi.utils.CommonUtil;
import com.velnovex.geshi.utils.NewVipUtil;
import com.velnovex.geshi.widget.CenterDialog;
import com.velnovex.geshi.widget.LoadingDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class VideoMd5Activity extends BaseActivity<ActivityVideoExtractSoundBinding> {
    public String title;
    /**
     * Read from the intent in initData. initView uses its uri and changeVideoMd5 uses its path, so
     * the activity needs this extra.
     */
    public Photo selVideo = null;
    /**
     * Kept in a field so the slider listeners can stop and repost the same progress poller instead
     * of starting a second one.
     */
    public Runnable durRunnable;
    /**
     * Playback position in milliseconds, saved in onPause and restored in onRestart.
     */
    public float curPosition;
    /**
     * Starts true because initView begins playback. The play button acts on the old value before
     * flipping it.
     */
    public boolean isPlaying;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_extract_sound;
    }

    @Override
    public void initData() {
        title = getIntent().getStringExtra("param_title");
        selVideo = getIntent().getParcelableExtra("param_video");
    }

    @Override
    public void initView() {
        initStatusBar(R.color.bg_main_gray, true);
        binding.navigation.tvTitle.setText(title);
        binding.navigation.btnBack.setOnClickListener(v -> finish());

        binding.btnCrop.setText("确认转换");

        binding.btnPlay.setOnClickListener(v -> {
            if (isPlaying) {
                binding.videoView.pause();
                binding.btnPlay.setImageResource(R.mipmap.video_play);
            } else {
                // Resumes from the slider value, in milliseconds, so a position chosen while
                // paused is kept.
                binding.videoView.seekTo((int) binding.slider.getValue());
                binding.videoView.start();
                binding.btnPlay.setImageResource(R.mipmap.video_pause);
            }
            isPlaying = !isPlaying;
        });

        //播放视频
        binding.videoView.setVideoURI(selVideo.uri);
        binding.videoView.requestFocus();
        binding.videoView.start();
        isPlaying = true;
        //设置进度条
        binding.videoView.post(durRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs every 100 ms. The position is clamped to the slider maximum, which before
                // preparation is still the layout's default.
                binding.slider.setValue(Math.min(binding.videoView.getCurrentPosition(), binding.slider.getValueTo()));
                binding.videoView.postDelayed(this, 100);
            }
        });
        //视频准备好后才能获取视频长度
        binding.videoView.setOnPreparedListener(mp -> {
            // The duration is in milliseconds and is divided by 1000 for display; for example,
            // 65000 ms passes 65 seconds to convertSecondsToTime.
            binding.tvDuration.setText(CommonUtil.convertSecondsToTime(mp.getDuration() / 1000));
            binding.slider.setValueTo(mp.getDuration());
            binding.slider.setLabelFormatter(value -> CommonUtil.convertSecondsToTime((long) (value / 1000)));
            binding.slider.addOnChangeListener((slider, value, fromUser) -> {
                binding.tvTime.setText(CommonUtil.convertSecondsToTime((long) (value / 1000)));
                if (fromUser) {
                    // A user drag stops the poller so it does not overwrite the thumb;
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
                    binding.btnPlay.setImageResource(R.mipmap.video_play);
                }

                @SuppressLint("RestrictedApi")
                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    // Playback restarts on release even if the video was paused before the drag,
                    // so isPlaying is forced to true to match.
                    binding.videoView.start();
                    binding.btnPlay.setImageResource(R.mipmap.video_pause);
                    isPlaying = true;
                    binding.videoView.post(durRunnable);
                }
            });
        });
        //播放完成后循环播放
        binding.videoView.setOnCompletionListener(mediaPlayer -> mediaPlayer.start());
        //发生错误时，提示错误信息
        binding.videoView.setOnErrorListener((mp, what, extra) -> {
            final CenterDialog dialog = new CenterDialog(
                    mActivity,
                    R.layout.base_dialog,
                    new int[]{R.id.dialog_button},
                    false);
            dialog.show();
            dialog.setCancelable(true);
            dialog.setText(R.id.dialog_message, "无法播放此视频");
            // Returning true marks the error as handled, so VideoView neither shows its own error
            // dialog nor calls the completion listener.
            return true;
        });

        binding.btnCrop.setOnClickListener(v -> {
            if (NewVipUtil.isNotLogin(mActivity)) {
                return;
            }
            // A non-VIP user may convert only while the stored free-use flag is unset. onSuccess
            // sets that flag, so a failed run does not use up the trial.
            if (NewVipUtil.isNotVip(mActivity) && NewVipUtil.isUseVideoMD5()) {
                //登录未购买且已使用过
                if (!NewVipUtil.isNotLogin(mActivity)) {
                    NewVipUtil.showVipDialog(mActivity);
                    ToastUtils.showShort("已无试用次数，开通VIP无限使用");
                }
            } else {
                changeVideoMd5();
            }
        });
    }

    /**
     * Has three outcomes. An earlier refusal sends the user to system settings, a first request
     * shows a confirm dialog that asks for permission, and granted permission runs the conversion.
     */
    public final void changeVideoMd5() {
        if (!XXPermissions.isGranted(mActivity, Permission.Group.STORAGE)) {
            //如果用户拒绝过存储权限
            if (SPUtils.getInstance().getBoolean("isRequestPermission")) {
                ToastUtils.showShort("请给予存储权限以正常使用应用");
                XXPermissions.startPermissionActivity(mActivity, Permission.Group.STORAGE);
            } else {
                //如果用户还没有申请过存储权限
                final CenterDialog dialog = new CenterDialog(
                        this,
                        R.layout.base_dialog_double,
                        new int[]{R.id.dialog_cancel, R.id.dialog_ok},
                        false);
                dialog.setOnCenterClickListener((dialog1, view1) -> {
                    if (view1.getId() == R.id.dialog_ok) {
                        XXPermissions.with(mActivity)
                                .permission(Permission.Group.STORAGE)
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        // Calls itself again, so the granted branch converts
                                        // without another tap.
                                        changeVideoMd5();
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        SPUtils.getInstance().put("isRequestPermission", true);
                                        if (never) {
                                            // Once the system stops showing the prompt, only the
                                            // settings screen can grant access.
                                            XXPermissions.startPermissionActivity(mActivity, permissions);
                                        }
                                    }
                                });
                    }
                });
                dialog.show();
                dialog.setCancelable(false);
                dialog.setText(R.id.dialog_message, "保存文件需要获取存储权限，请点击确定前往获取");
            }
        } else {
            //有存储权限直接处理视频
            final LoadingDialog loadingDialog =
                    new LoadingDialog(mActivity, "处理中，请稍等..");
            loadingDialog.show();
            loadingDialog.setCancelable(false);
            ThreadUtils.executeBySingle(new ThreadUtils.SimpleTask<File>() {
                @Override
                public File doInBackground() throws Throwable {
                    // The name joins the current milliseconds, a fixed suffix and the source
                    // extension; a source ending in .mp4 gives <millis>_再发布.mp4 inside
                    // Constant.DEST_FILE_DIR.
                    String newFileName = System.currentTimeMillis() + "_再发布." + FileUtils.getFileExtension(selVideo.path);
                    File newFile = new File(Constant.DEST_FILE_DIR, newFileName);
                    // Only the copy is changed, so the source file stays as it was. A failed copy
                    // ends in onFail.
                    if (!FileUtils.copy(selVideo.path, newFile.getAbsolutePath())) {
                        throw new IOException("copy failed: " + selVideo.path);
                    }
                    String newFileMD5 = addTxtToFileBuffered(newFile,"weitiao");
                    LogUtils.i("VideoMd5Activity","新的MD5: "+newFileMD5);
                    // An append that failed leaves the copy, and so its MD5, as the source's.
                    if (newFileMD5.equals(FileUtils.getFileMD5ToString(selVideo.path))) {
                        // Throwing here routes to onFail, so the user sees the failure toast and
                        // the trial flag stays unset.
                        throw new IOException("MD5 unchanged: " + newFile);
                    }
                    return newFile;
                }

                @Override
                public void onFail(Throwable t) {
                    super.onFail(t);
                    loadingDialog.dismiss();
                    ToastUtils.showShort("处理失败");
                }

                @Override
                public void onSuccess(File result) {
                    // For a non-VIP user, only the first success gets here with the flag unset,
                    // because the click handler blocks later attempts.
                    if (NewVipUtil.isNotVip(mActivity) && !NewVipUtil.isUseVideoMD5()) {
                        NewVipUtil.setSpIsUseVideoMd5();
                    }
                    loadingDialog.dismiss();
                    //创建缓存对象并添加至数据库
                    Work workBase = new Work(FileUtils.getFileName(result), result.getAbsolutePath(), System.currentTimeMillis());
                    // The id from insertWork is stored on the Work before it goes to
                    // VideoPlayActivity, so the player gets the saved record.
                    workBase.setUid(AppDatabase.getInstance(mActivity).workDao().insertWork(workBase));
                    // Scanning the new path makes the copy visible to the gallery, as the success
                    // message says.
                    MediaScannerConnection.scanFile(mActivity,
                            new String[]{result.getAbsolutePath()}, null, null);
                    ToastUtils.showShort("处理成功并保存到相册");
                    VideoPlayActivity.start(mActivity, result.getName(), workBase);
                }
            });
        }
    }

    /**
     * Appends a line separator and the content to the end of input, then returns the file's MD5.
     * Write errors are printed and swallowed, so the caller gets the MD5 of whatever the file
     * holds; the caller compares it with the source to detect a failed append.
     */
    public static String addTxtToFileBuffered(File input, String content) {
        BufferedWriter writer = null;
        try {
            // The true argument opens the file in append mode; without it the video would be
            // replaced by the marker alone.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(input, true)));
            //在文件末尾换行后追加内容，改变文件MD5
            writer.newLine();
            writer.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    // Closing flushes the buffered text, so the MD5 below includes the appended
                    // bytes.
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return FileUtils.getFileMD5ToString(input);
    }

    @Override
    public void onPause() {
        super.onPause();
        curPosition = binding.videoView.getCurrentPosition();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Only a video that was playing is resumed; a paused one keeps its play icon and stays
        // paused.
        if (isPlaying) {
            binding.videoView.seekTo((int) curPosition);
            binding.videoView.start();
            binding.btnPlay.setImageResource(R.mipmap.video_pause);
        } else {
            binding.btnPlay.setImageResource(R.mipmap.video_play);
        }
    }
}
