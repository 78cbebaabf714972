// Stand-in for FFmpegKit's FFmpegKitConfig: holds the one global statistics callback and the font folders.
package com.arthenica.ffmpegkit;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class FFmpegKitConfig {
    static volatile StatisticsCallback statisticsCallback;
    static volatile List<String> fontDirs;

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static void setFontDirectoryList(Context context, List<String> dirs, Map<String, String> fontNameMapping) {
        // The context and the font name mapping are ignored here.
        fontDirs = dirs;
    }
}
