/*
 * Contract for OkHttpUtils requests. Subclasses turn the response into T, then receive either the
 * result or the error. inProgress is an optional hook that does nothing by default.
 */
package com.velnovex.geshi.http.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请求回调：parseNetworkResponse 在后台线程，其余在主线程
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    public void inProgress(float progress, long total, int id) {
    }
}
