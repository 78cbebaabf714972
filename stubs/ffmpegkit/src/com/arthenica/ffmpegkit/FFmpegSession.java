// Stand-in for FFmpegKit's FFmpegSession: one ffmpeg run, with its return code and collected output.
package com.arthenica.ffmpegkit;

public class FFmpegSession {
    final StringBuilder output = new StringBuilder();
    volatile ReturnCode returnCode;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public String getOutput() {
        return output.toString();
    }
}
