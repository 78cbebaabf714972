// Stand-in for FFmpegKit's Statistics: progress of a running ffmpeg, as processed output time in ms.
package com.arthenica.ffmpegkit;

public class Statistics {
    /**
     * Only the time is kept; the library's Statistics also carries frame, size, bitrate and speed.
     */
    private final double time;

    public Statistics(double time) {
        this.time = time;
    }

    public double getTime() {
        return time;
    }
}
