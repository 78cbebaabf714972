/*
 * Lets the user place one picked image, or a line of text drawn to a PNG, over a chosen video,
 * then burns it into a new file with FFmpeg. The video plays in a VideoView whose position drives
 * a slider through a runnable that repeats every 100 ms. Once the player is prepared, the sticker
 * layer is resized to the video's aspect ratio and the video-pixel scale factors ratioX and ratioY
 * are stored. On the add button, addWatermark maps each sticker's on-screen bounds into video
 * pixels and builds an FFmpeg argument list, which runs asynchronously. A successful run is saved
 * as a Work record and opened for playback.
 */
package com.velnovex.geshi.activities.video;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.slider.Slider;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.TextSticker;
import com.velnovex.geshi.R;
import com.velnovex.geshi.activities.common.VideoPlayActivity;
import com.velnovex.geshi.base.BaseActivity;
import com.velnovex.geshi.constant.Constant;
import com.velnovex.geshi.database.AppDatabase;
import com.velnovex.geshi.database.Work;
import com.velnovex.geshi.databinding.ActivityVideoAddWatermarkBinding;
import com.velnovex.geshi.utils.BitmapUtils;
import com.velnovex.geshi.utils.CommonUtil;
import com.velnovex.geshi.utils.GlideEngine;
import com.velnovex.geshi.utils.NewVipUtil;
import com.velnovex.geshi.widget.CenterDialog;
import com.velnovex.geshi.widget.LoadingDialog;
import com.velnovex.geshi.widget.TextWatermarkDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

// 视频添加水印
public class VideoAddWatermarkActivity extends BaseActivity<ActivityVideoAddWatermarkBinding> {

    /**
     * Read from the intent in initData; initView uses its uri and path without a null check, so it
     * must be present.
     */
    public Photo selVideo = null;
    public final List<DrawableSticker> imgStickerList = new ArrayList<>();
    public final List<TextSticker> textStickerList = new ArrayList<>();
    /**
     * Video pixels per sticker-view pixel, set in reLayoutVideoView; they stay 0 until the player
     * has prepared.
     */
    public float ratioX, ratioY;
    public String title, fontPath;
    /**
     * Playback position in milliseconds, saved in onPause and sought back to in onRestart.
     */
    public float curPosition;
    /**
     * Set when the player is prepared; the FFmpeg statistics callback does nothing while it is
     * still null.
     */
    public MediaPlayer mp;
    public boolean isPlaying;
    /**
     * Kept in a field so the same instance can be removed while the user drags and posted again on
     * release.
     */
    public Runnable durRunnable;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_add_watermark;
    }

    @Override
    public void initData() {
        title = getIntent().getStringExtra("param_title");
        selVideo = getIntent().getParcelableExtra("param_video");
        // Runs before any FFmpeg call so the font directory is already registered when drawtext
        // looks up the font.
        registerAppFont();
    }

    @Override
    public void initView() {
        initStatusBar(R.color.colorBackground, true);
        binding.navigation.tvTitle.setText(title);
        binding.navigation.btnBack.setOnClickListener(view -> finish());
        binding.btnPlay.setOnClickListener(view -> {
            if (isPlaying) {
                binding.videoView.pause();
                binding.btnPlay.setImageResource(R.mipmap.icon_play);
            } else {
                // Resumes from the slider's value in milliseconds, which a drag may have moved
                // away from the player's own position.
                binding.videoView.seekTo((int) binding.slider.getValue());
                binding.videoView.start();
                binding.btnPlay.setImageResource(R.mipmap.icon_stop);
            }
            isPlaying = !isPlaying;
        });

        binding.videoView.setVideoURI(selVideo.uri);
        binding.videoView.requestFocus();
        binding.videoView.start();
        isPlaying = true;

        // Assigned inside the post call so the posted instance is the one later removed and
        // reposted. Each run copies the position into the slider, clamped to the slider's current
        // maximum, and schedules itself again.
        binding.videoView.post(durRunnable = new Runnable() {
            @Override
            public void run() {
                binding.slider.setValue(Math.min(binding.videoView.getCurrentPosition(), binding.slider.getValueTo()));
                binding.videoView.postDelayed(this, 100);
            }
        });

        binding.videoView.setOnPreparedListener(mp -> {
            this.mp = mp;
            reLayoutVideoView(mp);
            binding.tvDuration.setText(CommonUtil.convertSecondsToTime(mp.getDuration() / 1000));
            // The slider range is in milliseconds, so a 65000 ms video gets valueTo 65000 and the
            // label shows the time for 65 seconds.
            binding.slider.setValueTo(mp.getDuration());
            binding.slider.setLabelFormatter(value -> CommonUtil.convertSecondsToTime((long) (value / 1000)));
            // Fires for the poller's programmatic updates as well as for drags; only user changes
            // stop the poller and seek.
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
                    binding.btnPlay.setImageResource(R.mipmap.icon_play);
                }

                @SuppressLint("RestrictedApi")
                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    // Release always resumes playback and restarts the poller, even if playback
                    // was paused before the drag.
                    binding.videoView.start();
                    binding.btnPlay.setImageResource(R.mipmap.icon_stop);
                    isPlaying = true;
                    binding.videoView.post(durRunnable);
                }
            });
        });

        // Restarting on completion makes the preview loop.
        binding.videoView.setOnCompletionListener(player -> player.start());

        binding.videoView.setOnErrorListener((player, what, extra) -> {
            CenterDialog centerDialog = new CenterDialog(mActivity, R.layout.include_center_dialog, new int[]{R.id.tv_cancel}, false);
            centerDialog.show();
            centerDialog.setCancelable(true);
            centerDialog.setText(R.id.tv_content, "无法播放此视频");
            // Returning true marks the error as handled, so VideoView does not also call the
            // completion listener.
            return true;
        });

        binding.sticker.setConstrained(true);

        binding.llAddImage.setOnClickListener(view -> {
            // Picks exactly one still image; video and GIF items are excluded.
            EasyPhotos.createAlbum(mActivity, true, false, GlideEngine.getInstance())
                    .setFileProviderAuthority("com.velnovex.geshi.fileprovider")
                    .setCount(1)
                    .setVideo(false)
                    .setGif(false)
                    .setCleanMenu(false)
                    .setPuzzleMenu(false)
                    .start(new SelectCallback() {
                        @Override
                        public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                            // An empty selection leaves the current sticker alone; a picked image
                            // replaces all existing stickers, so only one sticker is on screen.
                            if (photos.size() > 0) {
                                Photo img = photos.get(0);
                                DrawableSticker sticker = new DrawableSticker(img.path);
                                binding.sticker.removeAllStickers();
                                binding.sticker.addSticker(sticker);
                            }
                        }
                    });
        });

        binding.llAddText.setOnClickListener(view -> {
            TextWatermarkDialog textWatermarkDialog = new TextWatermarkDialog(mActivity);
            textWatermarkDialog.show();
            textWatermarkDialog.setOnButtonClickListener((dialog, text, color) -> {
                // Draws the text at size 50 in the chosen colour with full alpha.
                Bitmap bitmap = BitmapUtils.textAsBitmap(this, 50, color, null, text, 255);
                // The PNG is named after the video's base name in DEST_FILE_DIR, and an older file
                // of that name is deleted first.
                String outFileName = FileUtils.getFileNameNoExtension(selVideo.path) + ".png";
                File outputFile = new File(Constant.DEST_FILE_DIR, outFileName);
                if (outputFile.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    outputFile.delete();
                }
                BitmapUtils.saveBitmap(outputFile.getAbsolutePath(), bitmap, Bitmap.CompressFormat.PNG);
                DrawableSticker sticker = new DrawableSticker(outputFile.getAbsolutePath());
                binding.sticker.removeAllStickers();
                binding.sticker.invalidate();
                binding.sticker.addSticker(sticker);
                dialog.dismiss();
            });
        });

        binding.btnAddMark.setOnClickListener(view -> {
            // For a non-VIP user whose one free use is already recorded, it stops here; the VIP
            // dialog and toast appear only when the user is logged in.
            if (NewVipUtil.isNotVip(mActivity)) {
                if (NewVipUtil.isUseVideoAddWatermark()) {
                    if (!NewVipUtil.isNotLogin(mActivity)) {
                        NewVipUtil.showVipDialog(mActivity);
                        ToastUtils.showShort("已无试用次数，开通VIP无限使用");
                    }
                    return;
                }
            }
            // Without a sticker there is no watermark to add.
            if (binding.sticker.getStickers().isEmpty()) {
                ToastUtils.showShort("请先添加水印");
                return;
            }
            // The output keeps the input's extension, and the millisecond timestamp prefix keeps
            // names unique between runs.
            addWatermark(System.currentTimeMillis() + "_加水印." + FileUtils.getFileExtension(selVideo.path), selVideo.path);
        });
    }

    /**
     * Fits the sticker layer to the container with the video's aspect ratio and derives the scale
     * factors used to map sticker bounds into video pixels.
     */
    public final void reLayoutVideoView(MediaPlayer mp) {
        int vh = mp.getVideoHeight();
        int vw = mp.getVideoWidth();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.sticker.getLayoutParams();
        // A portrait or square video fills the container's height. For example, 1080x1920 in an
        // 800 px tall container gives width 450, so ratioX is 2.4 and ratioY is 2.4.
        if (vh >= vw) {
            float ratio = (float) vw / vh;
            params.height = binding.flContainer.getHeight();
            params.width = (int) (params.height * ratio);
        } else {
            // A landscape video fills the width. For example, 1920x1080 in a 720 px wide container
            // gives height 405, and both ratios are about 2.67.
            float ratio = (float) vh / vw;
            params.width = binding.flContainer.getWidth();
            params.height = (int) (params.width * ratio);
        }
        ratioX = (float) mp.getVideoWidth() / params.width;
        ratioY = (float) mp.getVideoHeight() / params.height;
        binding.sticker.setLayoutParams(params);
    }

    /**
     * Shows a non-cancellable progress dialog, collects the current stickers, builds the FFmpeg
     * arguments and runs them asynchronously; the statistics callback updates the dialog's
     * percentage.
     */
    public final void addWatermark(String outFileName, String inputFilePath) {
        LoadingDialog dialog = new LoadingDialog(mActivity, "处理中，请稍等..");
        dialog.show();
        dialog.setCancelable(false);

        File outputFile = new File(Constant.DEST_FILE_DIR, outFileName);
        if (outputFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            outputFile.delete();
        }

        // The lists are refilled from the sticker view on each run, with drawable and text
        // stickers split into separate lists.
        imgStickerList.clear();
        textStickerList.clear();
        for (Sticker sticker : binding.sticker.getStickers()) {
            if (sticker instanceof DrawableSticker) {
                imgStickerList.add((DrawableSticker) sticker);
            } else if (sticker instanceof TextSticker) {
                textStickerList.add((TextSticker) sticker);
            }
        }

        // The source video is input 0, so each image sticker added below becomes input i+1.
        List<String> cmd = new ArrayList<>();
        cmd.add("-i");
        cmd.add(inputFilePath);
        StringBuilder filter = new StringBuilder();
        if (imgStickerList.size() > 0) {
            for (int i = 0; i < imgStickerList.size(); i++) {
                DrawableSticker sticker = imgStickerList.get(i);
                cmd.add("-i");
                cmd.add(sticker.getDrawablePath());
            }
            cmd.add("-filter_complex");
            for (int i = 0; i < imgStickerList.size(); i++) {
                DrawableSticker sticker = imgStickerList.get(i);
                // Scales the sticker's on-screen bounds into video pixels with the factors from
                // reLayoutVideoView.
                int sx = (int) (sticker.getMappedBound().left * ratioX);
                int sy = (int) (sticker.getMappedBound().top * ratioX);
                int iw = (int) Math.max(0, sticker.getMappedBound().width() * ratioX);
                int ih = (int) Math.max(0, sticker.getMappedBound().height() * ratioY);
                // Converts degrees to radians; 90 degrees becomes 1.5708, which is written as 1.57
                // by %.2f.
                float rad = (float) (sticker.getCurrentAngle() * Math.PI / 180);
                // For each image, the chain rotates it on a transparent background, grows the
                // canvas to fit the rotated frame, scales it to the mapped size and overlays it on
                // input 0 at the mapped offset; for i = 0 the chain starts with [1:v].
                filter.append(String.format(Locale.getDefault(), "[%d:v]format=rgba,rotate=%.2f:c=0x00000000:ow=rotw(%.2f):oh=roth(%.2f) [rotate];" +
                                "[rotate]scale=%d:%d[scale];[0:v][scale]overlay=%d:%d",
                        (i + 1), rad, rad, rad, iw, ih, sx, sy));
                // Chains are joined with semicolons, and none is added after the last one.
                if (i < imgStickerList.size() - 1) {
                    filter.append(";");
                }
            }
        }
        // Each text sticker becomes a drawtext filter at its mapped top-left, using the font file
        // registered in registerAppFont. The font size is 4% of the frame width, and the text
        // colour is converted to an RGB string.
        if (textStickerList.size() > 0) {
            cmd.add("-vf");
            for (int i = 0; i < textStickerList.size(); i++) {
                TextSticker sticker = textStickerList.get(i);
                int x = (int) (sticker.getMappedBound().left * ratioX);
                int y = (int) (sticker.getMappedBound().top * ratioX);
                filter.append(String.format(Locale.getDefault(), "[in]drawtext=text='%s':fontcolor=%s:fontfile=droidsans.ttf:fontsize=w*0.04:x=%d:y=%d[out]",
                        sticker.getText(), ColorUtils.int2RgbString(sticker.getTextColor()), x, y));
                if (i < imgStickerList.size() - 1) {
                    filter.append(",");
                }
            }
        }
        // The whole filter string is one argument that follows the -filter_complex or -vf flag
        // added above.
        cmd.add(filter.toString());
        // The superfast x264 preset favours encoding speed over output size.
        cmd.add("-preset");
        cmd.add("superfast");
        cmd.add(outputFile.getAbsolutePath());

        FFmpegKit.executeWithArgumentsAsync(cmd.toArray(new String[cmd.size()]), session -> {
            dialog.dismiss();
            if (session.getReturnCode().isValueSuccess()) {
                // Records the free use only after a first successful run by a non-VIP user.
                if (NewVipUtil.isNotVip(mActivity) && !NewVipUtil.isUseVideoAddWatermark()) {
                    NewVipUtil.setSpIsUseVideoAddWatermark();
                }
                Work work = new Work(FileUtils.getFileName(outputFile), outputFile.getAbsolutePath(),
                        System.currentTimeMillis());
                work.setFileType(0);
                // The row id returned by the insert becomes the Work's uid before it is handed to
                // the player screen.
                work.setUid(AppDatabase.getInstance(mActivity).workDao().insertWork(work));
                // 通知媒体库更新
                MediaScannerConnection.scanFile(mActivity, new String[]{outputFile.getAbsolutePath()},
                        null, null);
                ToastUtils.showLong("处理成功并保存到相册");
                VideoPlayActivity.start(mActivity, outputFile.getName(), work);
            } else {
                // On failure, FFmpeg's full output is logged under this tag.
                LogUtils.i("VideoAddWatermark", session.getOutput());
                ToastUtils.showShort("处理失败");
            }
        });

        // A process-wide callback; it is reset to null in onDestroy.
        FFmpegKitConfig.enableStatisticsCallback(statistics -> {
            if (mp == null) {
                return;
            }
            this.runOnUiThread(() -> {
                try {
                    // Encoded time over source duration, both in milliseconds; 5000 of 20000 gives
                    // 0.25, shown as 25%.
                    float rat = (float) statistics.getTime() / mp.getDuration();
                    // Early statistics with time 0 would show 0%, so they are skipped.
                    if (rat <= 0) {
                        return;
                    }
                    int progress = (int) (rat * 100);
                    progress = Math.min(100, progress);
                    dialog.setContent(String.format(Locale.getDefault(), "处理中，请稍等(%d%%)..", progress));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    public final void registerAppFont() {
        // The font is copied into an external cache folder so FFmpeg can read it as a plain file.
        File fontDir = new File(getExternalCacheDir(), "fonts");
        fontDir.mkdirs();
        File fontFile = new File(fontDir, "droidsans.ttf");
        fontPath = fontFile.getAbsolutePath();
        CommonUtil.rawResourceToFile(getResources(), R.raw.droidsans, fontFile);

        HashMap<String, String> fontNameMap = new HashMap<>();
        // Maps the name droidsans to itself for FFmpegKit's font configuration.
        fontNameMap.put("droidsans", "droidsans");

        // Gives FFmpeg the app font folder plus the system font folder to search.
        FFmpegKitConfig.setFontDirectoryList(this, Arrays.asList(fontDir.getAbsolutePath(), "/system/fonts"), fontNameMap);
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
        // Playback resumes only if it was playing before the pause; otherwise just the play icon
        // is restored.
        if (isPlaying) {
            binding.videoView.seekTo((int) curPosition);
            binding.videoView.start();
            binding.btnPlay.setImageResource(R.mipmap.icon_stop);
        } else {
            binding.btnPlay.setImageResource(R.mipmap.icon_play);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the global statistics callback so it no longer refers to this activity's dialog
        // and player.
        FFmpegKitConfig.enableStatisticsCallback(null);
    }
}
