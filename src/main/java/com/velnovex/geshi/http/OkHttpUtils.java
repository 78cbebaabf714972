/*
 * Minimal GET wrapper over one shared OkHttpClient. get() starts a builder, url sets the target,
 * build returns the same builder, and execute enqueues the call. The callback parses the response
 * on OkHttp's worker thread. onResponse or onError is then posted to the main looper, so UI code
 * in those methods runs on the main thread.
 */
package com.velnovex.geshi.http;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.velnovex.geshi.http.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp 的简单封装：OkHttpUtils.get().url(url).build().execute(callback)，回调在主线程
 */
public class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public GetBuilder build() {
            return this;
        }

        public <T> void execute(Callback<T> callback) {
            // Every request reports id 0 to its callback.
            final int id = 0;
            Handler main = new Handler(Looper.getMainLooper());
            Request request = new Request.Builder().url(url).build();
            CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    main.post(() -> callback.onError(call, e, id));
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    try {
                        // Non-2xx codes become an IOException. For example, a 404 reaches onError
                        // with the message "HTTP 404", and parseNetworkResponse is never called.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        // Any exception thrown while parsing, including a failed file write in
                        // FileCallBack, goes to onError instead of escaping the worker thread.
                        T result = callback.parseNetworkResponse(response, id);
                        main.post(() -> callback.onResponse(result, id));
                    } catch (Exception e) {
                        main.post(() -> callback.onError(call, e, id));
                    } finally {
                        // Closing in finally releases the connection whether parsing succeeded or
                        // threw. Parsers must therefore finish reading the body before they
                        // return.
                        response.close();
                    }
                }
            });
        }
    }
}
