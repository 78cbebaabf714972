/*
 * Helpers for drawing content under a transparent status bar and choosing light or dark status bar
 * icons. They also read the bar's height so layouts can pad for it.
 */
package com.velnovex.geshi.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own "status_bar_height" dimen by name.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no such resource, so callers get no padding rather than
        // an error.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 沉浸式状态栏：透明并让页面内容延伸到状态栏下（页面顶部用占位视图留出状态栏高度）
     *
     * @param dark true 时状态栏文字为深色
     */
    public static void setLightStatusBar(Activity activity, boolean dark) {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        View decor = activity.getWindow().getDecorView();
        // This call replaces all system UI flags, including any earlier light-status-bar bit. That
        // is why the text color is applied again right after.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setStatusBarTextDark(activity, dark);
    }

    public static void setStatusBarTextDark(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the LIGHT_STATUS_BAR bit changes, so the layout flags set above survive. The bit
        // gives dark icons, which suit a light background.
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
