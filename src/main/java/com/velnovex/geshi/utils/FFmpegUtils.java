/*
 * Builds an ffmpeg argument array that retimes both video and audio by the same factor. The audio
 * tempo is split into a chain of filters whose product equals the requested speed.
 */
package com.velnovex.geshi.utils;

public class FFmpegUtils {

    /**
     * 改变视频（画面和声音）速度的 ffmpeg 参数，speed 如 0.5 为慢放、2 为快放
     */
    public static String[] changePTS(String input, String output, float speed) {
        // atempo 每级只接受 0.5~2，超出范围时串联多级
        StringBuilder atempo = new StringBuilder();
        float s = speed;
        // Example: speed 5 appends 2.0 twice, leaving s=1.25, so the chain is 2.0×2.0×1.25=5.
        // Speed 0.2 appends 0.5 twice, leaving s=0.8.
        while (s > 2f) {
            atempo.append("atempo=2.0,");
            s /= 2f;
        }
        while (s < 0.5f) {
            atempo.append("atempo=0.5,");
            s /= 0.5f;
        }
        atempo.append("atempo=").append(s);
        // "-y" overwrites an existing output. Dividing PTS by speed shortens the video for
        // speed>1, so 2 halves the duration.
        return new String[]{"-y", "-i", input, "-filter:v", "setpts=PTS/" + speed, "-filter:a", atempo.toString(), output};
    }
}
