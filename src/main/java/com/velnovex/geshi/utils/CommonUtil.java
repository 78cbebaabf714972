/*
 * Small helpers with no shared state: formatting seconds as a clock string, pulling the first web
 * link out of free text, and copying a raw resource into a file.
 */
package com.velnovex.geshi.utils;

import android.content.res.Resources;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {

    private static final Pattern URL_PATTERN = Pattern.compile("https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]*[-A-Za-z0-9+&@#/%=~_|]");

    /**
     * 秒数转为 HH:mm:ss，如 125 -> 00:02:05（也用作 ffmpeg 的 -ss/-to 参数）
     */
    public static String convertSecondsToTime(long seconds) {
        // Hours are not wrapped at 24. For example, 90061 gives 25:01:01.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * 从分享文本中找出第一个 http(s) 链接，没有则返回 ""
     */
    public static String findUrlByStr(String str) {
        Matcher matcher = URL_PATTERN.matcher(str);
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * 把 raw 资源复制到文件
     */
    public static boolean rawResourceToFile(Resources resources, int resId, File file) {
        // Returns the boolean from FileIOUtils, so a failed write shows up as false rather than as
        // an exception.
        return FileIOUtils.writeFileFromIS(file, resources.openRawResource(resId));
    }
}
