// Stand-in for the video editor library's VideoInfo: facts of one source video.
package com.example.cj.videoeditor.media;

public class VideoInfo {
    public String path;
    public int rotation;
    public int width;
    public int height;
    public int duration;
}
