// Stand-in for FFmpegKit's FFmpegSessionCompleteCallback: called when an async ffmpeg run ends.
package com.arthenica.ffmpegkit;

public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
