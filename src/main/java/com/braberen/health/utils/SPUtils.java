/*
 * Stores app flags and strings in one private SharedPreferences file, which is opened once and
 * cached in a static field. It also manages login cookies held by the WebView CookieManager and by
 * OkGo's cookie store. Booleans are stored as plain values, while strings go through AESCrypt with
 * a fixed key, so getString can only read values written by putEncryptedString. The cookie helpers
 * read WebView cookies by URL and look for the cookiesLoginAccount or userToken fields.
 */
package com.braberen.health.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.lzy.okgo.OkGo;
import com.scottyab.aescrypt.AESCrypt;
import com.braberen.health.BaseApplication;
import com.braberen.health.Constant;

public class SPUtils {
    private static SharedPreferences prefs;

    /**
     * Double-checked lazy init: only the first caller's context opens the file, and later context
     * arguments are ignored.
     */
    private static SharedPreferences getPreferences(Context context) {
        if (prefs == null) {
            synchronized (SPUtils.class) {
                if (prefs == null) {
                    prefs = context.getSharedPreferences("web_kit",
                            Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = getPreferences(context);
        Editor editer = preferences.edit();
        editer.putBoolean(key, value);
        // commit writes synchronously on the calling thread.
        editer.commit();
    }

    public static void putEncryptedString(Context context, String key, String content) {
        SharedPreferences preferences = getPreferences(context);
        Editor editer = preferences.edit();
        // Empty or null content returns before any write, so an older value under the key stays.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            String secretKey = "YOUR_AES_PASSWORD";
            String data = AESCrypt.encrypt(secretKey, content);
            editer.putString(key, data);
            editer.commit();
        } catch (Exception e) {
            e.printStackTrace();
            MyUtils.logException(e, "");
        }
    }

    public static void remove(String key) {
        SharedPreferences preferences = getPreferences(BaseApplication.application);
        Editor editer = preferences.edit();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        editer.remove(key);
        editer.commit();
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences preferences = getPreferences(context);
        String result;
        try {
            result = preferences.getString(key, "");
            // A missing key reads as "", so an absent value and an empty one both yield defValue.
            // A stored value that fails to decrypt also falls through to defValue.
            if (TextUtils.isEmpty(result)) {
                return defValue;
            }
            String secretKey = "YOUR_AES_PASSWORD";
            return AESCrypt.decrypt(secretKey, result);
        } catch (Exception e) {
            e.printStackTrace();
            MyUtils.logException(e, "");
        }
        return defValue;
    }

    public static void clearSession(Context mContext) {
        // Clears both cookie stores, so WebView pages and OkGo requests lose the session together.
        CookieSyncManager.createInstance(mContext);
        // 清除cookie
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        OkGo.getInstance().getCookieJar().getCookieStore().removeAllCookie();
    }

    public static boolean hasLoginCookie(Context mContext, String url) {
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String oldCookie = cookieManager.getCookie(url);//根据url来获取cookie
        String homeUrlCookie = cookieManager.getCookie(Constant.HOME_PAGE_URL);
        String accountUrlCookie = cookieManager.getCookie(Constant.LOGIN_PAGE_URL);
        // True when any of the three URLs (the given one, the home page and the login page) has a
        // cookie string containing either marker; the match is by substring.
        return (!TextUtils.isEmpty(oldCookie) && (oldCookie.contains("cookiesLoginAccount") || oldCookie.contains("userToken"))) ||
                (!TextUtils.isEmpty(homeUrlCookie) && (homeUrlCookie.contains("cookiesLoginAccount") || homeUrlCookie.contains("userToken"))) ||
                (!TextUtils.isEmpty(accountUrlCookie) && (accountUrlCookie.contains("cookiesLoginAccount") || accountUrlCookie.contains("userToken")));
    }

    /**
     * 这里根据自己系统cookie中的具体字段进行获取，这里根据实际情况返回
     */
    public static String getCookieValue(final String cookieTar, final String url) {
        String cookieString;
        CookieManager cookieManager = CookieManager.getInstance();
        cookieString = cookieManager.getCookie(url);
        if (cookieString != null) {
            // Example: "a=1; userToken=abc" with cookieTar "userToken" returns "abc". The first
            // segment containing the name by substring wins, and a segment with no "=" is returned
            // whole, because indexOf gives -1.
            String[] cookieArray = cookieString.split(";");
            for (String str : cookieArray) {
                if (str.contains(cookieTar)) {
                    return str.substring(str.indexOf("=") + 1, str.length());
                }
            }
        }
        // Returned both when the URL has no cookies and when no segment matches.
        return "";
    }

    public static boolean contains(Context context, String key) {
        return getPreferences(context).contains(key);
    }

    public static void setHasCome(Context context, boolean hasCome) {
        putBoolean(context, "hasCome", hasCome);
    }

    public static boolean isFirstCome(Context context) {
        // True until setHasCome(context, true) has been stored, since an absent key reads as
        // false.
        return !getBoolean(context, "hasCome");
    }

    public static void setConfirmAgreement(Context context, boolean confirmAgreement) {
        putBoolean(context, "confirmAgreement", confirmAgreement);
    }

    public static boolean isAgreementConfirmed(Context context) {
        return getBoolean(context, "confirmAgreement");
    }
}
