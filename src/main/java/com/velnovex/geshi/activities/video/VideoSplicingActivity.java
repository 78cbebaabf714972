/*
 * Joins two or three picked videos into one MP4, plays the result in a loop over a chosen range of
 * seconds, and saves that range as a new file. start opens the video picker and reopens it until
 * at least two videos are picked; initData reads them and hands their metadata to
 * MediaMuxerRunnable. The finish callback points the first Photo at the joined file and calls
 * initVideo. Once the player is prepared, the seek bar is sized in whole seconds, thumbnails are
 * pulled one at a time with FFmpeg, and a 100 ms timer keeps playback inside [mMinSecond,
 * mMaxSeconds]. The format button trims the joined file, records it in the database and opens the
 * player screen.
 */
package com.velnovex.geshi.activities.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.cj.videoeditor.media.VideoInfo;
import com.example.cj.videoeditor.mediacodec.MediaMuxerRunnable;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.velnovex.geshi.R;
import com.velnovex.geshi.activities.common.VideoPlayActivity;
import com.velnovex.geshi.adapter.FramesAdapter;
import com.velnovex.geshi.base.BaseActivity;
import com.velnovex.geshi.constant.Constant;
import com.velnovex.geshi.database.AppDatabase;
import com.velnovex.geshi.database.Work;
import com.velnovex.geshi.databinding.ActivityVideoSplicingBinding;
import com.velnovex.geshi.utils.CommonUtil;
import com.velnovex.geshi.utils.GlideEngine;
import com.velnovex.geshi.utils.NewVipUtil;
import com.velnovex.geshi.widget.CenterDialog;
import com.velnovex.geshi.widget.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoSplicingActivity extends BaseActivity<ActivityVideoSplicingBinding> {

    public static void start(Activity act, String title) {

        // The picker allows at most three items and shows only videos.
        EasyPhotos.createAlbum(act, true, false, GlideEngine.getInstance())
                .setFileProviderAuthority("com.velnovex.geshi.fileprovider")
                .setCount(3)
                .filter("video")
                .setCleanMenu(false)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // Fewer than two picks reopens the picker with the same title, so the
                        // screen only opens with two or three videos.
                        if (photos.size() < 2) {
                            ToastUtils.showShort("请至少选择两个视频！");
                            VideoSplicingActivity.start(act, title);
                        } else {
                            Intent intent = new Intent(act, VideoSplicingActivity.class);
                            intent.putExtra("param_title", title);
                            // The picked list travels as a Serializable extra and is read back in
                            // initData.
                            intent.putExtra("param_video", photos);
                            act.startActivity(intent);
                        }
                    }
                });

    }

    public String title;
    public List<Photo> selVideo = null;
    public MediaPlayer mp;
    public Timer timer;
    public TimerTask timerTask;
    public LoadingDialog loadingDialog;
    /**
     * End of the loop range in whole seconds: first the truncated duration, then the seek bar's
     * right index.
     */
    public long mMaxSeconds;

    public String outDir;    // 预览帧所在的目录
    public FFmpegSession getFrameSession;  // 获取视频每一帧为图片的任务
    public boolean isFrameGot; // 是否所有帧都已从视频中获取完成
    public FramesAdapter framesAdapter;    // 数据源
    /**
     * Thumbnail width starts at 35 dp and is replaced by the list width divided by the frame count
     * once the video is prepared.
     */
    public int mWidth = SizeUtils.dp2px(35);    // 缩略图宽高
    public final int mHeight = SizeUtils.dp2px(50);
    /**
     * One thumbnail per whole second of the joined video: a 12700 ms video gives 12.
     */
    public int mFrames;    // 缩略图帧数量
    public long mMinSecond = 0;    // 截取开始位置
    /**
     * Holds one frame path per second, indexed by second, and is the data shown by framesAdapter.
     */
    public final ArrayList<String> list = new ArrayList<>();   // 缩略图列表
    public File destFile;  // 拼接生成的文件
    /**
     * Filled by videoSplicing with one entry per picked video, in pick order.
     */
    public ArrayList<VideoInfo> mInfoList = new ArrayList<>();
    public Handler handler = new Handler();

    @Override
    public void initData() {
        title = getIntent().getStringExtra("param_title");
        selVideo = (List<Photo>) getIntent().getSerializableExtra("param_video");
        splicing();
        // 视频预览帧目录
        outDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "videoSplicing" + File.separator;
        // Each run gets its own timestamped folder under videoSplicing; onDestroy clears the whole
        // videoSplicing folder.
        outDir += System.currentTimeMillis();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_splicing;
    }

    @Override
    public void initView() {
        initStatusBar(R.color.colorTheme, true);
        binding.navigation.tvTitle.setText(title);
        binding.navigation.btnBack.setOnClickListener(v -> finish());
        initFramesList();
    }

    /**
     * Shows a loading dialog that the back key cannot dismiss; tapping it asks whether to abort.
     * It then names a timestamped output file and starts the join.
     */
    public final void splicing() {
        runOnUiThread(() -> {
            loadingDialog = new LoadingDialog(mActivity, "处理中，请稍等..");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            loadingDialog.setOnItemClickListener(() -> {
                showExitDialog();
            });
        });
        destFile = new File(Constant.DEST_FILE_DIR, System.currentTimeMillis() + "_视频拼接.mp4");
        List<String> strings = new ArrayList<>();

        for (Photo photo : selVideo) {
            strings.add(photo.path);
        }

        // Paths keep the picker's order, which is the order the clips are joined in.
        videoSplicing(strings.toArray(new String[strings.size()]));
    }

    public final void showExitDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提 示")
                .setMessage("是否中止视频拼接?")
                .setCancelable(false)
                .setPositiveButton("确定", (dialog1, which) -> {
                    // Confirming closes the loading dialog and the screen; the join's finish
                    // callback then returns early because the activity is destroyed.
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    dialog1.dismiss();
                    finish();
                })
                .setNegativeButton("取消", (dialog1, which) -> {
                    dialog1.dismiss();
                })
                .show();

        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // The dialog takes 90% of the screen width: a 1080 px screen gives 972 px.
        attributes.width = ScreenUtils.getScreenWidth() * 9 / 10;
        attributes.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(attributes);
    }

    /**
     * Reads rotation, width, height and duration in milliseconds from each source, then passes the
     * list and output path to the muxer.
     */
    public final void videoSplicing(String[] dataSource) {
        // One retriever serves every source in turn and is released once after the loop.
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        for (int i = 0; i < dataSource.length; i++) {
            VideoInfo videoInfo = new VideoInfo();
            String dataSourcePath = dataSource[i];
            metadataRetriever.setDataSource(dataSourcePath);
            String rotationStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String widthStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String durationStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            videoInfo.path = dataSourcePath;
            videoInfo.rotation = Integer.parseInt(rotationStr);
            videoInfo.width = Integer.parseInt(widthStr);
            videoInfo.height = Integer.parseInt(heightStr);
            videoInfo.duration = Integer.parseInt(durationStr);
            mInfoList.add(videoInfo);
        }
        try {
            metadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaMuxerRunnable mediaMuxerRunnable = new MediaMuxerRunnable();
        mediaMuxerRunnable.setVideoInfo(mInfoList, destFile.getAbsolutePath());
        mediaMuxerRunnable.addMuxerListener(new MediaMuxerRunnable.MuxerListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                runOnUiThread(() -> {
                    // A screen closed while joining shows nothing and starts no timer.
                    if (isDestroyed()) return;
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    // Replacing the first entry's path and uri makes playback and thumbnail
                    // extraction read the joined file, not the first clip.
                    selVideo.get(0).path = destFile.getAbsolutePath();
                    selVideo.get(0).uri = Uri.parse(destFile.getAbsolutePath());
                    initVideo();
                });
            }
        });
        mediaMuxerRunnable.start();
    }

    public final void initFramesList() {
        binding.rvFrame.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.rvFrame.setAdapter(framesAdapter = new FramesAdapter(mActivity));
    }

    /**
     * Plays the joined file, starts the range timer, and sets the prepared, error and save
     * handlers.
     */
    public final void initVideo() {
        binding.videoView.setVideoURI(selVideo.get(0).uri);
        binding.videoView.requestFocus();
        binding.videoView.start();

        startTimer();

        binding.videoView.setOnPreparedListener(mp -> {
            this.mp = mp;
            // Duration in ms is divided by 1000 and truncated, so 12700 ms makes the range end at
            // 12 s.
            mMaxSeconds = (long) (mp.getDuration() / 1000F);
            mFrames = (int) (mp.getDuration() / 1000F);
            LogUtils.i("VideoSplicingActivity", "mFrames = " + mFrames);
            // 动态设置缩略图每帧宽度
            binding.rangeSeekbar.post(() -> {
                // Posted so it runs after pending layout, when the list width is known: a 960 px
                // list with 12 frames gives 80 px items.
                mWidth = Math.round((float) binding.rvFrame.getWidth() / mFrames);
                framesAdapter.setItemWidth(mWidth);
            });
            // One seek bar tick per second, with the range covering the whole video.
            initSeekBar(mFrames);

            analysisVideo();
        });
        // Returning true marks the error as handled, so only this dialog is shown.
        binding.videoView.setOnErrorListener((mp, what, extra) -> {
            int[] ids = {R.id.tv_ok, R.id.tv_cancel};
            CenterDialog dialog = new CenterDialog(mActivity, R.layout.dialog_version_update, ids, false);
            dialog.show();
            dialog.setCancelable(true);
            dialog.setText(R.id.tv_version, "无法播放此视频");
            return true;
        });

        binding.btnFormat.setOnClickListener(v -> {
            // A non-VIP whose single trial is used cannot save; the VIP dialog appears only when
            // logged in, but the method returns either way.
            if (NewVipUtil.isNotVip(mActivity)) {
                if (NewVipUtil.isUseVideoSplicing()) {
                    if (!NewVipUtil.isNotLogin(mActivity)) {
                        NewVipUtil.showVipDialog(mActivity);
                        ToastUtils.showShort("已无试用次数，开通VIP无限使用");
                    }
                    return;
                }
            }
            binding.videoView.pause();
            // Trimming always reads the joined file, not the original picks.
            cutVideo(destFile.getAbsolutePath());
        });
    }

    /**
     * Checks every 100 ms, on the UI thread that owns the player, so playback loops inside the
     * selected range.
     */
    public final void startTimer() {
        // The null check keeps repeated calls from creating a second timer.
        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Timer ticks run on a background thread, so the check is moved to the UI
                    // thread.
                    runOnUiThread(() -> getVideoProgress());
                }
            };
            timer.schedule(timerTask, 0, 100);
        }
    }

    public final void initSeekBar(int maxIndex) {
        // Seek bar indices are whole seconds, so left and right map straight to mMinSecond and
        // mMaxSeconds.
        binding.rangeSeekbar.setTickCount(maxIndex);
        binding.rangeSeekbar.setRangeIndex(0, maxIndex);
        binding.tvTimeEnd.setText(CommonUtil.convertSecondsToTime(maxIndex));
        // Each range change updates both time labels and restarts playback from the new start.
        binding.rangeSeekbar.setRangeChangeListener((slider, leftIndex, rightIndex) -> {
            mMinSecond = leftIndex;
            mMaxSeconds = rightIndex;
            binding.tvTimeStart.setText(CommonUtil.convertSecondsToTime(mMinSecond));
            binding.tvTimeEnd.setText(CommonUtil.convertSecondsToTime(mMaxSeconds));
            reStartVideo();
        });
    }

    /**
     * 获取视频帧
     */
    public final void analysisVideo() {
        File file = new File(outDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Starts the chain at second 0; each completed extraction triggers the next second.
        gotoGetFrameAtTime(0);
    }

    /**
     * 递归获取缩略图列表的预览帧
     *
     * @param index 第几秒对应的帧
     */
    public final void gotoGetFrameAtTime(int index) {
        // Stops the chain once all frames are done or once cutVideo sets the flag.
        if (isFrameGot) {
            return;
        }
        if (index >= mFrames) {
            isFrameGot = true;
            return;
        }
        String filePath = outDir + File.separator + index + ".jpg";
        // Seeking before -i jumps to that second, then a single frame scaled to mWidth x mHeight
        // is written over any existing file.
        String[] cmd = {"-ss", String.valueOf(index), "-i", selVideo.get(0).path, "-preset", "ultrafast", "-frames:v",
                "1", "-f", "image2", "-s", mWidth + "x" + mHeight, "-y", filePath};
        // The next second is requested only inside this completion callback, so at most one
        // extraction session runs at a time.
        getFrameSession = FFmpegKit.executeWithArgumentsAsync(cmd, session -> runOnUiThread(() -> {
            // The first result fills every slot with frame 0 as a placeholder; later ones replace
            // their own slot. With 3 frames: [0.jpg, 0.jpg, 0.jpg], then 1.jpg, then 2.jpg.
            if (index == 0) {
                for (int i = 0; i < mFrames; i++) {
                    list.add(filePath);
                }
                framesAdapter.updateList(list);
            } else {
                list.set(index, filePath);
                framesAdapter.updateItem(index, filePath);
            }
            gotoGetFrameAtTime(index + 1);
        }));
    }

    /**
     * 截取视频
     */
    public final void cutVideo(String outFile) {
        // Setting the flag ends thumbnail extraction before the trim starts.
        isFrameGot = true;
        // These locals shadow the fields of the same names; the joined file in the destFile field
        // is left untouched.
        LoadingDialog loadingDialog = new LoadingDialog(mActivity, "处理中，请稍等..");
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        File destFile = new File(Constant.DEST_FILE_DIR, System.currentTimeMillis() + "_视频拼接." + FileUtils.getFileExtension(outFile));
        // Cuts from start to end of the range with stream copy, so nothing is re-encoded and the
        // extension matches the joined file.
        String[] cmd = {"-ss", CommonUtil.convertSecondsToTime(mMinSecond), "-to",
                CommonUtil.convertSecondsToTime(mMaxSeconds), "-accurate_seek", "-i", outFile, "-codec", "copy",
                "-avoid_negative_ts", "1", "-y", destFile.getAbsolutePath()};
        FFmpegKit.executeWithArgumentsAsync(cmd, session -> {
            loadingDialog.dismiss();
            if (session.getReturnCode().isValueSuccess()) {
                // A non-VIP's trial is marked used only after a successful save.
                if (NewVipUtil.isNotVip(mActivity)) {
                    if (!NewVipUtil.isUseVideoSplicing()) {
                        NewVipUtil.setSpIsUseVideoSplicing();
                    }
                }

                // The saved work gets file type 0 and takes its uid from the inserted row id.
                Work work = new Work(FileUtils.getFileName(destFile), destFile.getAbsolutePath(), System.currentTimeMillis());
                work.setFileType(0);
                long id = AppDatabase.getInstance(mActivity).workDao().insertWork(work);
                work.setUid(id);
                // Scanning the new file lets the media library and gallery list it.
                MediaScannerConnection.scanFile(mActivity, new String[]{destFile.getAbsolutePath()}, null, null);

                ToastUtils.showShort("处理成功并保存到相册");
                VideoPlayActivity.start(mActivity, FileUtils.getFileName(destFile), work);
            } else {
                ToastUtils.showShort("处理失败..");
            }
        });
        // The statistics callback is global to FFmpegKit and is cleared in onDestroy. Progress is
        // processed time over the full joined duration: 6000 of 12000 ms shows 50%, capped at 100.
        FFmpegKitConfig.enableStatisticsCallback(statistics -> runOnUiThread(() -> {
            try {
                float percentage = (float) statistics.getTime() / mp.getDuration();
                if (percentage <= 0) {
                    return;
                }
                int progress = Math.min(100, (int) (percentage * 100F));
                loadingDialog.setContent(String.format(Locale.getDefault(), "处理中，请稍等(%d%%)..", progress));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
    }

    /**
     * 重新开始播放视频
     */
    public final void reStartVideo() {
        // Range start converts seconds to milliseconds: 4 s seeks to 4000 ms.
        binding.videoView.seekTo((int) (mMinSecond * 1000));
        binding.videoView.start();
    }

    /**
     * 获取播放进度
     */
    public final void getVideoProgress() {
        try {
            // Playback loops once it reaches the range end: with mMaxSeconds 9, at 9000 ms or
            // later it jumps back to mMinSecond.
            if (binding.videoView.getCurrentPosition() >= mMaxSeconds * 1000) {
                reStartVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to the screen resumes from the start of the selected range.
        reStartVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        // Clearing the global callback stops FFmpeg from reporting progress to this destroyed
        // screen.
        FFmpegKitConfig.enableStatisticsCallback(null);
        // 删除视频预览帧存放目录
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Deletes every timestamped frame folder under videoSplicing on a background thread;
        // shutdown still lets this queued task finish.
        executor.submit(() -> FileUtils.deleteAllInDir(new File(outDir).getParentFile()));
        executor.shutdown();
    }
}
