/*
 * Classifies WebView pages by fixed path fragments to tell login and registration flows apart from
 * other pages. It reads the previous history entry to see how the login page was reached. After a
 * native login it copies WebView cookies into the OkGo cookie store, and it can add the app's
 * login parameters to a url. Every page test matches substrings anywhere in the url.
 */
package com.braberen.health.utils;

import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.store.CookieStore;
import com.braberen.health.BaseApplication;
import com.braberen.health.Constant;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class WebUtil {
    private static String[] authPageUrls = {
            "mobileapp/appUser/toRegister",
            "mobileapp/appUser/toPassword",
            "mobileapp/appUser/toForgotPs",
            "mobileapp/appUser/toEditPassword",
            "mobileapp/regUser/toRegister",
            "mobileapp/regUser/toPassword",
            "mobileapp/regUser/toForgotPs",
            "mobileapp/regUser/toEditPassword",
            "mobileapp/regUser/toWeChatBindPhone",
            "mobileapp/toLogin",
    };
    private static String[] completionPageUrls = {
            "mobileapp/appUser/toInformationComplete",
            "mobileapp/regUser/toRegisterSuccess"
    };

    public static boolean isCompletionPage(String url) {
        if (TextUtil.isBlank(url)) {
            // A blank url counts as a completion page, just as isAuthPage counts it as an auth
            // page.
            return true;
        }
        for (String pageUrl : completionPageUrls) {
            if (url.contains(pageUrl)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAuthPage(String url) {

        if (TextUtil.isBlank(url)) {
            // 默认处理为登录页面
            return true;
        }

        for (String pageUrl : authPageUrls) {
            if (url.contains(pageUrl)) {
                return true;
            }
        }

        return false;
    }

    public static String getPreviousUrl(WebView webView) {
        // Works on a copy of the history. At the first entry the index becomes -1, getItemAtIndex
        // returns null and "" comes back.
        WebBackForwardList backForwardList = webView.copyBackForwardList();
        int currentIndex = backForwardList.getCurrentIndex();
        int preIndex = currentIndex - 1;
        WebHistoryItem backHistoryItem = backForwardList.getItemAtIndex(preIndex);
        return null != backHistoryItem ? backHistoryItem.getUrl() : "";
    }

    public static boolean isLoginRedirect(WebView view) {
        String url = view.getUrl();
        // 通过上一个页面知道当前页面是否退出登录导致重新登录
        String previousUrl = getPreviousUrl(view);

        // previousUrl is never null here because getPreviousUrl returns "" when there is no
        // earlier entry.
        boolean flagLogout = previousUrl.contains("mobileapp/settings/setting")
                || previousUrl.contains("mobileapp/appUser/toEditPsSuccess")
                || previousUrl.contains("mobileapp/appUser/toRegister")
                || previousUrl.contains("mobileapp/appUser/toForgotPs")
                || previousUrl.contains("mobileapp/regUser/toEditPsSuccess")
                || previousUrl.contains("mobileapp/regUser/toRegister")
                || previousUrl.contains("mobileapp/regUser/toForgotPs");

        // True only when the current page is the login page and the one before it was settings, a
        // password-change result, registration or password recovery.
        return !TextUtil.isBlank(url)
                && url.contains("mobileapp/toLogin")
                && flagLogout;
    }

    public static boolean isLoggedInOnLoginPage(WebView view) {
        boolean isLogged = SPUtils.hasLoginCookie(BaseApplication.application, Constant.BASE_URL);
        String previousUrl = WebUtil.getPreviousUrl(view);
        // True when a login cookie exists and the page before this one was the login page.
        return isLogged && !TextUtil.isBlank(previousUrl) && previousUrl.contains("mobileapp/toLogin");
    }

    public static void syncCookies() {

        boolean isNativeLogin = SPUtils.getBoolean(BaseApplication.application, "nt_login_status");
        // Runs only after a native login, which is recorded in the "nt_login_status" flag.
        if (!isNativeLogin){
            return;
        }
        CookieStore cookieStore = OkGo.getInstance().getCookieJar().getCookieStore();
        // Cookies are read from the base web address but saved under the API address's host.
        HttpUrl httpUrl = HttpUrl.parse(Constant.API_URL);

        Cookie.Builder builder = new Cookie.Builder();
        List<Cookie> cookies = new ArrayList<>();

        String newCookieSet = CookieManager.getInstance().getCookie(Constant.BASE_URL);
        if (!TextUtil.isBlank(newCookieSet)) {
            // Removing every space also removes spaces inside cookie values. The remaining text is
            // then split into pairs on ";".
            newCookieSet = newCookieSet.replace(" ", "");
            String[] split = newCookieSet.split(";");
            for (int i = 0; i < split.length; i++) {
                // Split at the first "=" only, so a value containing "=" stays whole; a pair
                // without "=" throws and is skipped. The shared builder is safe to reuse because
                // every field is set again before each build.
                String[] split1 = split[i].split("=", 2);

                try {
                    cookies.add(builder.name(split1[0])
                            .value(split1[1])
                            .domain(httpUrl.host()).build());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            // Runs even when no pair parsed, in which case it saves an empty list.
            cookieStore.saveCookie(httpUrl, cookies);
        }
    }

    public static String appendAuthParams(String url) {

        if (TextUtil.isBlank(url)) {
            return url;
        }

        // If the url already has a query, the parameters follow "&". Otherwise a trailing "/" is
        // dropped before "?", so "a/b/" becomes "a/b?appId=...".
        if (url.contains("?")) {
            url += "&";
        } else {

            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }

            url += "?";
        }

        return url + "appId=appId123456789" + "&appCode=healthApp"+
                        "&userId=" + SPUtils.getString(BaseApplication.application, "userId", "") +
                        "&account=" + SPUtils.getCookieValue("cookiesLoginAccount", Constant.BASE_URL);


    }

}
