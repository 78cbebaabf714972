// Stand-in for FFmpegKit's StatisticsCallback: receives progress while ffmpeg runs.
package com.arthenica.ffmpegkit;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
