/*
 * Provides a fluent form-POST client. getInstance lazily creates one shared object, and post()
 * returns a fresh builder that collects the url and form fields. build() appends appid and version
 * from TwBaseInfo. execute runs HttpUtility.post on a new thread and posts the body or exception
 * to the main looper, where Callback.onResponse parses and dispatches it. Each builder owns its
 * own map.
 */
package com.eltator.gamesdk.net.http;

import android.os.Handler;
import android.os.Looper;

import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.net.HttpUtility;
import com.eltator.gamesdk.net.status.TwBaseInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class TwHttpUtils {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile TwHttpUtils instance;

    public static TwHttpUtils getInstance() {
        if (instance == null) {
            synchronized (TwHttpUtils.class) {
                if (instance == null) {
                    instance = new TwHttpUtils();
                }
            }
        }
        return instance;
    }

    public PostBuilder post() {
        return new PostBuilder();
    }

    public static class PostBuilder {
        private String url;
        /**
         * LinkedHashMap keeps insertion order, so the posted form lists do before appid and
         * version, as the tests check.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        public PostBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostBuilder addDo(String doValue) {
            params.put("do", doValue);
            return this;
        }

        /*每个请求都带上 SDK 的 appid 和版本*/
        public RequestCall build() {
            params.put("appid", TwBaseInfo.gAppId);
            params.put("version", TwBaseInfo.gVersion);
            return new RequestCall(url, params);
        }
    }

    public static class RequestCall {
        private final String url;
        private final Map<String, String> params;

        RequestCall(String url, Map<String, String> params) {
            this.url = url;
            this.params = params;
        }

        /*子线程请求，主线程回调*/
        public <T extends BaseData> void execute(final Callback<T> callback) {
            // The handler is bound to the main looper whatever thread calls execute, so callbacks
            // always run on the UI thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String body = null;
                    Exception error = null;
                    try {
                        body = HttpUtility.post(url, params);
                    } catch (Exception e) {
                        error = e;
                    }
                    final String answer = body;
                    final Exception failure = error;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(answer, failure);
                        }
                    });
                }
            }).start();
        }
    }
}
