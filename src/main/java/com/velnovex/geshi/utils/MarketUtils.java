/*
 * Opens the app's store page through a market: URI and turns a missing store app into a short
 * toast instead of a crash.
 */
package com.velnovex.geshi.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.ToastUtils;

/**
 * 跳转应用市场（好评）
 */
public class MarketUtils {

    private static final MarketUtils TOOLS = new MarketUtils();

    public static MarketUtils getTools() {
        return TOOLS;
    }

    public void startMarket(Context context, String packageName) {
        // The market scheme is handled by whichever store app is installed. packageName goes into
        // the id query unencoded.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed when context is not an Activity, because starting an activity from a non-Activity
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort("未安装应用市场");
        }
    }
}
