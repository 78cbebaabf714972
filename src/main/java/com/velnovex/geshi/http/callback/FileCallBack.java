/*
 * Callback that streams a response body into a file and returns that file as the result.
 * parseNetworkResponse runs on the network thread, writes in 8 KiB chunks, and posts inProgress to
 * the main thread in whole-percent steps.
 */
package com.velnovex.geshi.http.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * 下载到 destFileDir/destFileName，进度在主线程回调（progress 0~1）
 */
public abstract class FileCallBack extends Callback<File> {

    private final String destFileDir;
    private final String destFileName;
    private final Handler main = new Handler(Looper.getMainLooper());

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, int id) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        // contentLength is -1 when the server sends no length. Then total is not positive and
        // progress stays 0 for the whole download.
        long total = response.body().contentLength();
        long sum = 0;
        int lastPercent = -1;
        byte[] buf = new byte[8192];
        try (InputStream is = response.body().byteStream(); OutputStream os = new FileOutputStream(file)) {
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
                sum += len;
                // The math is in integers: 4,000 of 10,000 bytes gives 40, posted as 0.4f. Further
                // reads that stay within the same percent post nothing.
                int percent = total > 0 ? (int) (sum * 100 / total) : 0;
                // 每变化 1% 通知一次
                if (percent != lastPercent) {
                    lastPercent = percent;
                    final float progress = percent / 100f;
                    main.post(() -> inProgress(progress, total, id));
                }
            }
        }
        return file;
    }
}
