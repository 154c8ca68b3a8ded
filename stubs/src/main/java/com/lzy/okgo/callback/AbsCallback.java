/*
 * Stand-in for OkGo 2 (com.lzy.okgo), which no registry serves, written on OkHttp 3.12.
 * Receives the result of a request. convertSuccess runs on the OkHttp worker thread;
 * onSuccess and onError run on the main thread. A cancelled call reports nothing.
 */
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Turns a successful (2xx) response into the result; runs on the worker thread. */
    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /**
     * Called for a network failure, a non-2xx status or a failed conversion. call and response
     * are null when the request could not be built (a bad url); response is null when no
     * response arrived.
     */
    public void onError(Call call, Response response, Exception e) {
    }
}
