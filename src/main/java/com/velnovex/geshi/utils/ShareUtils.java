/*
 * Wraps a local file in a content URI from the app's FileProvider and offers it to other apps
 * through a system chooser. Read access is granted only to the receiving app.
 */
package com.velnovex.geshi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 通过 FileProvider 分享文件
 */
public class ShareUtils {

    public static void shareFile(Context context, String path) {
        share(context, new File(path), "*/*", "分享文件");
    }

    public static void shareVideo(Context context, File file, String title) {
        share(context, file, "video/*", title);
    }

    public static void shareImage(Context context, File file, String title) {
        share(context, file, "image/*", title);
    }

    private static void share(Context context, File file, String type, String title) {
        // The authority must match the provider declared in the manifest. getUriForFile throws
        // IllegalArgumentException for a file outside the paths that provider exposes.
        Uri uri = FileProvider.getUriForFile(context, "com.velnovex.geshi.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app cannot open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
