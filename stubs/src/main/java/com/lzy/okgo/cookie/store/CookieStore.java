/*
 * Stand-in for OkGo 2 (com.lzy.okgo), which no registry serves, written on OkHttp 3.12.
 * Where the cookie jar keeps its cookies.
 */
package com.lzy.okgo.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {
    /** Saves cookies received from url, replacing any with the same name, domain and path. */
    void saveCookie(HttpUrl url, List<Cookie> cookies);

    /** Returns the unexpired cookies that should be sent to url. */
    List<Cookie> loadCookie(HttpUrl url);

    boolean removeAllCookie();
}
