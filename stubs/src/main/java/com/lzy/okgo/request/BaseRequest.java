/*
 * Stand-in for OkGo 2 (com.lzy.okgo), which no registry serves, written on OkHttp 3.12.
 * The shared part of GetRequest and PostRequest: url, tag, parameters, and
 * execute, which enqueues the call on OkGo's client.
 */
package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest<R>> {
    protected final String url;
    protected Object tag;
    protected final Map<String, List<String>> params = new LinkedHashMap<>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    /** Tags the call (the OkHttp request's tag). */
    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    /** Accepted for compatibility; nothing is cached, every mode goes to the network. */
    public R cacheMode(CacheMode cacheMode) {
        return self();
    }

    /**
     * Adds a parameter: the query for GET, a form field for POST. isReplace[0] (default true)
     * replaces earlier values of the same key; false adds another value.
     */
    public R params(String key, String value, boolean... isReplace) {
        if (key == null) {
            return self();
        }
        boolean replace = isReplace.length == 0 || isReplace[0];
        List<String> values = params.get(key);
        if (values == null || replace) {
            values = new ArrayList<>();
            params.put(key, values);
        }
        values.add(value == null ? "" : value);
        return self();
    }

    public R params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    protected abstract Request generateRequest();

    /**
     * Unlike OkGo 2, whose execute also calls the callback's onBefore before the request is sent
     * and onAfter once it ends, this stub calls only convertSuccess and then onSuccess or onError.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        final Handler delivery = OkGo.getInstance().getDelivery();
        Request request;
        try {
            request = generateRequest();
        } catch (final Exception e) {
            delivery.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, null, e);
                }
            });
            return;
        }

        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    final T data = callback.convertSuccess(response);
                    if (call.isCanceled()) {
                        return;
                    }
                    delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(data, call, response);
                        }
                    });
                } catch (final Exception e) {
                    if (call.isCanceled()) {
                        return;
                    }
                    delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, response, e);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }
}
