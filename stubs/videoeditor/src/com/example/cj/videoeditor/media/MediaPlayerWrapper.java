// Stand-in for the video editor library's MediaPlayerWrapper: only its IMediaCallback, the events a preview reports.
package com.example.cj.videoeditor.media;

import android.media.MediaPlayer;

public class MediaPlayerWrapper {
    public interface IMediaCallback {
        void onVideoPrepare();

        void onVideoStart();

        void onVideoPause();

        void onCompletion(MediaPlayer mp);

        void onVideoChanged(VideoInfo info);
    }
}
