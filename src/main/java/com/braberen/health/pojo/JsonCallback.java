/*
 * Turns a response body into T, the type argument a concrete subclass supplies. When T is String
 * it returns the raw text; otherwise it returns what JsonUtil.fromJson builds.
 */
package com.braberen.health.pojo;

import com.lzy.okgo.callback.AbsCallback;
import com.braberen.health.utils.JsonUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class JsonCallback<T> extends AbsCallback<T> {

    @SuppressWarnings("unchecked")
    @Override
    public T convertSuccess(Response response) throws Exception {
        String responseData = response.body().string();
        Type genType = getClass().getGenericSuperclass();
        // Reads T from the direct superclass, so a generic intermediate subclass or a
        // parameterized T fails a cast.
        Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];

        Class<T> clazz = (Class) type;
        if (clazz == String.class)
            return (T) responseData;

        return (T) JsonUtil.fromJson(responseData, clazz);
    }
}
