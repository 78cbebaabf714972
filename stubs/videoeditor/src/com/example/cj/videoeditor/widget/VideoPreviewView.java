// Stand-in for the video editor library's VideoPreviewView (a GL preview with filters): a plain VideoView that
// plays the first given file, starts when prepared, and reports prepare/start/pause/completion to its
// IMediaCallback; it shows no filter.
package com.example.cj.videoeditor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.example.cj.videoeditor.gpufilter.SlideGpuFilterGroup;
import com.example.cj.videoeditor.media.MediaPlayerWrapper;

import java.util.List;

public class VideoPreviewView extends VideoView {
    private MediaPlayerWrapper.IMediaCallback callback;
    private int duration;

    public VideoPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(mp -> {
            duration = mp.getDuration();
            if (callback != null) callback.onVideoPrepare();
            start();
        });
        setOnCompletionListener(mp -> {
            if (callback != null) callback.onCompletion(mp);
        });
        // A file the player cannot open is handled here instead of VideoView's own error dialog.
        setOnErrorListener((mp, what, extra) -> true);
    }

    public void setVideoPath(List<String> paths) {
        setVideoPath(paths.get(0));
    }

    public void setIMediaCallback(MediaPlayerWrapper.IMediaCallback callback) {
        this.callback = callback;
    }

    /** The preview applies no filter; the chosen one is rendered only by VideoClipper. */
    public void setFilter(int index) {
    }

    public void setOnFilterChangeListener(SlideGpuFilterGroup.OnFilterChangeListener listener) {
    }

    /** Duration in ms of the prepared file, 0 before it is prepared. */
    public long getVideoDuration() {
        return duration;
    }

    @Override
    public void start() {
        super.start();
        if (callback != null) callback.onVideoStart();
    }

    @Override
    public void pause() {
        super.pause();
        if (callback != null) callback.onVideoPause();
    }

    public void onPause() {
        pause();
    }

    public void onDestroy() {
        stopPlayback();
    }
}
