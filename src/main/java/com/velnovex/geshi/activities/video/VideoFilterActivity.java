/*
 * Previews one video in a filter-capable player, lets the user choose an effect from a horizontal
 * list whose first entry applies none, and renders the video with that filter through VideoClipper
 * into Constant.DEST_FILE_DIR. Player callbacks become Handler messages, so play state changes on
 * the main thread. The first prepare also starts a background loop that sends a message every 200
 * ms while playing. Confirming checks the VIP trial and a chosen filter, shows a non-cancelable
 * loading dialog and starts the clip. The finish listener sends message 4, whose handler closes
 * the dialog and calls saveFile, which records the Work, scans the file into the media store and
 * opens the result.
 */
package com.velnovex.geshi.activities.video;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.cj.videoeditor.gpufilter.SlideGpuFilterGroup;
import com.example.cj.videoeditor.gpufilter.helper.MagicFilterType;
import com.example.cj.videoeditor.media.MediaPlayerWrapper;
import com.example.cj.videoeditor.media.VideoInfo;
import com.example.cj.videoeditor.mediacodec.VideoClipper;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.velnovex.geshi.R;
import com.velnovex.geshi.activities.common.VideoPlayActivity;
import com.velnovex.geshi.adapter.VideoFilterAdapter;
import com.velnovex.geshi.base.BaseActivity;
import com.velnovex.geshi.constant.Constant;
import com.velnovex.geshi.database.AppDatabase;
import com.velnovex.geshi.database.Work;
import com.velnovex.geshi.databinding.ActivityVideoFilterBinding;
import com.velnovex.geshi.model.VideoFilterBean;
import com.velnovex.geshi.utils.NewVipUtil;
import com.velnovex.geshi.widget.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoFilterActivity extends BaseActivity<ActivityVideoFilterBinding> implements MediaPlayerWrapper.IMediaCallback, SlideGpuFilterGroup.OnFilterChangeListener, View.OnTouchListener {
    public String title;
    public boolean isPlaying = false;
    public Photo selVideo = null;

    /**
     * Stays NONE until a list item is picked; confirming is refused while it is NONE.
     */
    public MagicFilterType filterType = MagicFilterType.NONE;

    /**
     * Set on each confirm and read by saveFile once clipping finishes.
     */
    public File destFile;
    public LoadingDialog loadingDialog;

    /**
     * Position the player seeks to on completion; nothing shown assigns it, so it stays 0 and
     * playback loops from the start.
     */
    public int startPoint;
    /**
     * False on the first onResume, so only later resumes restart the player.
     */
    public boolean resumed;
    public boolean isDestroy;
    public ExecutorService poller;

    // what: 0 prepared, 1 started, 3 paused, 4 clipping finished
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The first prepare message starts the polling thread, which ends when the
                    // activity is destroyed; later prepares start no other.
                    if (poller == null) {
                        poller = Executors.newSingleThreadExecutor();
                        poller.execute(update);
                        poller.shutdown();
                    }
                    break;
                case 1:
                    isPlaying = true;
                    break;
                case 3:
                    isPlaying = false;
                    break;
                // Closes the dialog before saveFile, which finishes this activity.
                case 4:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    saveFile();
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_filter;
    }

    @Override
    public void initData() {
        title = getIntent().getStringExtra("param_title");
        selVideo = getIntent().getParcelableExtra("param_video");
        loadingDialog = new LoadingDialog(mActivity, "处理中，请稍等..");
        loadingDialog.setCancelable(false);
        binding.videoView.setOnFilterChangeListener(this);
        binding.videoView.setOnTouchListener(this);

        // A tap while the loading dialog is showing is ignored, so only one clip runs at a time.
        binding.tvConfirm.setOnClickListener(view -> {
            if (loadingDialog.isShowing()) {
                return;
            }
            if (NewVipUtil.isNotVip(mActivity) && NewVipUtil.isUseVideoFilter()) {
                if (!NewVipUtil.isNotLogin(mActivity)) {
                    NewVipUtil.showVipDialog(mActivity);
                    ToastUtils.showShort("已无试用次数，开通VIP无限使用");
                }
                return;
            }
            if (filterType == MagicFilterType.NONE) {
                ToastUtils.showShort("请先选择需要的效果");
                return;
            }
            binding.videoView.pause();
            loadingDialog.show();

            VideoClipper videoClipper = new VideoClipper();
            videoClipper.setInputVideoPath(selVideo.path);
            String format = TimeUtils.date2String(new Date(), "MMdd_HH时mm分ss秒");
            // The name is built from the current month, day and time plus a fixed suffix, and
            // keeps the source file's extension.
            String destFileName = format + "_一键去重." + FileUtils.getFileExtension(selVideo.path);
            destFile = new File(Constant.DEST_FILE_DIR, destFileName);
            videoClipper.setFilterType(filterType);
            videoClipper.setOutputVideoPath(destFile.getAbsolutePath());

            // The finish is routed through mHandler, so saving and the UI work it triggers run on
            // the main thread.
            videoClipper.setOnVideoCutFinishListener(() -> {
                if (filterType == MagicFilterType.NONE) {
                    ToastUtils.showShort("请先选择需要的效果");
                    return;
                }
                mHandler.sendEmptyMessage(4);
            });
            try {
                // An IOException from starting the clip closes the dialog and shows a failure
                // toast instead of saving.
                videoClipper.clipVideo(0, binding.videoView.getVideoDuration() * 1000);
            } catch (IOException e) {
                e.printStackTrace();
                loadingDialog.dismiss();
                ToastUtils.showShort("处理失败");
            }
        });

        ArrayList<String> videoPaths = new ArrayList<>();
        videoPaths.add(selVideo.path);
        // The player takes a list of paths; here it holds the single selected video.
        binding.videoView.setVideoPath(videoPaths);
        binding.videoView.setIMediaCallback(this);
    }

    @Override
    public void initView() {
        binding.navigation.tvTitle.setText(title);
        binding.navigation.btnBack.setOnClickListener(view -> finish());
        List<VideoFilterBean> list = new ArrayList<>();
        list.add(new VideoFilterBean("原画", R.drawable.ic_filter0, MagicFilterType.NONE));
        list.add(new VideoFilterBean("温暖", R.drawable.ic_filter1, MagicFilterType.ANTIQUE));
        list.add(new VideoFilterBean("明亮", R.drawable.ic_filter2, MagicFilterType.COOL));
        list.add(new VideoFilterBean("回忆", R.drawable.ic_filter3, MagicFilterType.BRANNAN));
        list.add(new VideoFilterBean("阴沉", R.drawable.ic_filter4, MagicFilterType.FREUD));
        list.add(new VideoFilterBean("华丽", R.drawable.ic_filter5, MagicFilterType.HEFE));
        list.add(new VideoFilterBean("优格", R.drawable.ic_filter6, MagicFilterType.HUDSON));
        list.add(new VideoFilterBean("老电影", R.drawable.ic_filter7, MagicFilterType.INKWELL));
        list.add(new VideoFilterBean("流年", R.drawable.ic_filter8, MagicFilterType.N1977));
        list.add(new VideoFilterBean("忧愁", R.drawable.ic_filter9, MagicFilterType.NASHVILLE));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        binding.rvFilter.setLayoutManager(linearLayoutManager);
        VideoFilterAdapter adapter = new VideoFilterAdapter(list);
        binding.rvFilter.setAdapter(adapter);
        // Positions match both the list order and the player's filter index, so one position sets
        // the saved type, the highlighted item and the preview filter.
        adapter.setOnItemClickListener(position -> {
            filterType = list.get(position).getValue();
            adapter.positionIndex = position;
            adapter.notifyDataSetChanged();
            binding.videoView.setFilter(position);
        });
    }

    /**
     * Loops until the activity is destroyed, sleeping 200 ms each pass and sending message 2 only
     * while isPlaying is true.
     */
    public Runnable update = () -> {
        while (!isDestroyed()) {
            if (!isPlaying) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                continue;
            }
            mHandler.sendEmptyMessage(2);
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    };

    /*
     *保存文件
     */
    public final void saveFile() {
        // A non-VIP user's trial is marked as used only when a result is saved.
        if (NewVipUtil.isNotVip(mActivity) && !NewVipUtil.isUseVideoFilter()) {
            NewVipUtil.setSpIsUseVideoFilter();
        }
        Work work = new Work(FileUtils.getFileName(destFile), destFile.getAbsolutePath(), System.currentTimeMillis());
        // fileType 0 marks video output; the audio extractor uses 1.
        work.setFileType(0);
        work.setUid(AppDatabase.getInstance(mActivity).workDao().insertWork(work));
        // Scanning adds the new file to the media store, so it appears in the gallery.
        MediaScannerConnection.scanFile(mActivity, new String[]{destFile.getAbsolutePath()}, null, null);
        ToastUtils.showLong("处理成功并保存到相册");
        // Finishing before opening the player means that pressing back from the player does not
        // return to this screen.
        finish();
        VideoPlayActivity.start(mActivity, destFile.getName(), work);
    }

    @Override
    public void onFilterChange(MagicFilterType type) {
    }

    @Override
    public void onVideoPrepare() {
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onVideoStart() {
        mHandler.sendEmptyMessage(1);
    }

    @Override
    public void onVideoPause() {
        mHandler.sendEmptyMessage(3);
    }

    @Override
    public void onVideoChanged(VideoInfo videoInfo) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Loops playback by seeking back to startPoint and starting again.
        binding.videoView.seekTo(startPoint);
        binding.videoView.start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the player view.
        return true;
    }

    @Override
    public void onBackPressed() {
        // 处理中禁止退出页面
        if (loadingDialog.isShowing()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped; later ones restart the player that onPause paused.
        if (resumed) {
            binding.videoView.start();
        }
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        binding.videoView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages so that a queued message 4 cannot run saveFile after the activity
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        isDestroy = true;
        binding.videoView.onDestroy();
    }

}
