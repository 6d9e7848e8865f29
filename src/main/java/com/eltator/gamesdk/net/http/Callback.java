/*
 * Turns a raw answer into exactly one callback. A Gson-parsed BaseData subclass goes to onNext
 * when its ret is 0. A transport error, unparsable JSON, a null parse result or a nonzero ret goes
 * to onError instead.
 */
package com.eltator.gamesdk.net.http;

import com.eltator.gamesdk.net.model.BaseData;
import com.google.gson.Gson;

public abstract class Callback<T extends BaseData> {

    /*请求失败：连不上、状态码不是 200 或应答不是 JSON*/
    public static final int ERROR_REQUEST = -1;

    private final Class<T> clazz;

    public Callback(Class<T> clazz) {
        this.clazz = clazz;
    }

    protected abstract void onError(int ret, String msg);

    protected abstract void onNext(T t);

    /*在主线程调用：body 为应答正文，请求失败时为 null*/
    void onResponse(String body, Exception error) {
        T t = null;
        try {
            if (error == null) {
                t = new Gson().fromJson(body, clazz);
            }
        } catch (RuntimeException e) {
            error = e;
        }
        // Gson returns null for an empty body, so that case reports "empty answer" rather than a
        // null message.
        if (t == null) {
            onError(ERROR_REQUEST, error == null ? "empty answer" : String.valueOf(error.getMessage()));
        } else if (t.getRet() != 0) {
            onError(t.getRet(), t.getMsg());
        } else {
            onNext(t);
        }
    }
}
