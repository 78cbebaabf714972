/*
 * Shared base for the video tools. A subclass's static start calls pickVideo, which starts that
 * subclass with the title and the chosen Photo; initData reads them back, and the subclass's
 * initView calls initVideo, then builds an ffmpeg argument list and passes it to runFFmpeg.
 * mMinSecond and mMaxSeconds hold the current range in whole seconds; the prepared and
 * range-change listeners write them, and subclasses read them when building a command. runFFmpeg
 * runs the command in the background, then returns to the UI thread to record and open the result.
 */
package com.velnovex.geshi.activities.video;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.databinding.ViewDataBinding;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.blankj.utilcode.util.ToastUtils;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.velnovex.geshi.R;
import com.velnovex.geshi.activities.common.ImagePreviewActivity;
import com.velnovex.geshi.activities.common.VideoPlayActivity;
import com.velnovex.geshi.base.BaseActivity;
import com.velnovex.geshi.database.AppDatabase;
import com.velnovex.geshi.database.Work;
import com.velnovex.geshi.databinding.LayoutNavigationBinding;
import com.velnovex.geshi.utils.CommonUtil;
import com.velnovex.geshi.utils.GlideEngine;
import com.velnovex.geshi.widget.LoadingDialog;
import com.velnovex.geshi.widget.RangeSeekBarView;

import java.io.File;
import java.util.ArrayList;

/**
 * What 视频转GIF, 视频编辑 and 视频添加音频 share: picking one video, its looping preview, the
 * whole-second range and the ffmpeg run that ends in a video Work.
 */
public abstract class VideoToolActivity<B extends ViewDataBinding> extends BaseActivity<B> {
    /**
     * Used both as the screen title and as part of every output file name.
     */
    public String title;
    public Photo selVideo = null;
    public long mMinSecond = 0;    // 截取开始位置（秒）
    public long mMaxSeconds = 0;   // 截取结束位置（秒）

    /**
     * Opens the picker for exactly one video, as VideoExtractSoundActivity.start does; a chosen
     * video starts screen cls with param_title and param_video.
     */
    public static void pickVideo(Activity act, String title, Class<? extends Activity> cls) {
        EasyPhotos.createAlbum(act, true, false, GlideEngine.getInstance())
                .setFileProviderAuthority("com.velnovex.geshi.fileprovider")
                .setCount(1)
                .filter("video")
                .setCleanMenu(false)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // If the user cancels or picks nothing, no screen is started.
                        if (photos.size() > 0) {
                            Intent intent = new Intent(act, cls);
                            intent.putExtra("param_title", title);
                            intent.putExtra("param_video", photos.get(0));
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

    /**
     * Title bar and looping preview; with a range bar, its ticks are the video's whole seconds
     * and a change replays from the new start.
     */
    public final void initVideo(LayoutNavigationBinding navigation, VideoView videoView, RangeSeekBarView rangeBar,
                                TextView tvStart, TextView tvEnd) {
        initStatusBar(R.color.color_page_bg, true);
        navigation.tvTitle.setText(title);
        navigation.btnBack.setOnClickListener(v -> finish());
        videoView.setVideoURI(selVideo.uri);
        videoView.requestFocus();
        videoView.start();
        videoView.setOnCompletionListener(mp -> {
            // The loop restarts at the range start, not at 0, so the preview replays from the
            // chosen beginning.
            videoView.seekTo((int) (mMinSecond * 1000));
            videoView.start();
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            ToastUtils.showShort("无法播放此视频");
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and the completion listener is not called.
            return true;
        });
        // Without a range bar the range stays at 0 to 0; VideoAddMusicActivity, which passes none,
        // does not use it.
        if (rangeBar == null) {
            return;
        }
        videoView.setOnPreparedListener(mp -> {
            // Truncated to whole seconds: a 12.7 s video gives the range 0..12. Prepared again when
            // the screen comes back, it resets the whole range.
            mMinSecond = 0;
            mMaxSeconds = mp.getDuration() / 1000;
            // Ticks and indices are in seconds, which is why the change listener copies the
            // indices straight into the fields.
            rangeBar.setTickCount((int) mMaxSeconds);
            rangeBar.setRangeIndex(0, (int) mMaxSeconds);
            tvStart.setText(CommonUtil.convertSecondsToTime(mMinSecond));
            tvEnd.setText(CommonUtil.convertSecondsToTime(mMaxSeconds));
        });
        rangeBar.setRangeChangeListener((view, leftIndex, rightIndex) -> {
            mMinSecond = leftIndex;
            mMaxSeconds = rightIndex;
            tvStart.setText(CommonUtil.convertSecondsToTime(mMinSecond));
            tvEnd.setText(CommonUtil.convertSecondsToTime(mMaxSeconds));
            // seekTo takes milliseconds, hence the multiplication by 1000: a left index of 4 seeks
            // to 4000.
            videoView.seekTo((int) (mMinSecond * 1000));
            videoView.start();
        });
    }

    /**
     * Runs the command that writes dest; on success saves dest as a video Work (fileType 0) and
     * opens it: a .gif in ImagePreviewActivity, anything else in VideoPlayActivity.
     */
    public final void runFFmpeg(String[] command, File dest) {
        // Checked before any dialog appears, so a missing permission ends with a toast and ffmpeg
        // never starts.
        if (!XXPermissions.isGranted(mActivity, Permission.Group.STORAGE)) {
            ToastUtils.showShort("请给予存储权限以正常使用应用");
            return;
        }
        LoadingDialog dialog = new LoadingDialog(mActivity, "处理中，请稍等..");
        dialog.show();
        // Not cancellable, so the dialog stays up until ffmpeg finishes writing dest.
        dialog.setCancelable(false);
        // The completion callback arrives off the main thread; runOnUiThread moves the dismissal,
        // toast, database insert and navigation onto the UI thread.
        FFmpegKit.executeWithArgumentsAsync(command, session -> runOnUiThread(() -> {
            dialog.dismiss();
            // Any non-success return code counts as failure: no Work is recorded and nothing is
            // opened.
            if (!session.getReturnCode().isValueSuccess()) {
                ToastUtils.showShort("处理失败");
                return;
            }
            Work work = new Work(dest.getName(), dest.getAbsolutePath(), System.currentTimeMillis());
            work.setFileType(0);
            // The id returned by insertWork is stored on the Work, so the screen opened next gets
            // the saved row's uid.
            work.setUid(AppDatabase.getInstance(mActivity).workDao().insertWork(work));
            ToastUtils.showLong("处理成功并保存到" + dest.getAbsolutePath());
            if (dest.getName().endsWith(".gif")) {
                ImagePreviewActivity.start(mActivity, dest.getName(), work);
            } else {
                VideoPlayActivity.start(mActivity, dest.getName(), work);
            }
        }));
    }
}
