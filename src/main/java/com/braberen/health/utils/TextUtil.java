/*
 * Validates strings and classifies URLs for the app's web and native screens, and builds the
 * login, H5 and back-link URLs they open. Most checks treat a null or whitespace-only value as
 * "no" through isBlank. They then look for fixed substrings, so a match anywhere in the url
 * counts. The builders share one fixed appId/appCode pair. They read the user id and login account
 * from stored preferences and cookies at call time, so the result follows whoever is logged in at
 * that moment.
 */
package com.braberen.health.utils;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.braberen.health.BaseApplication;
import com.braberen.health.Constant;

import java.util.regex.Pattern;

/**
 * 描述：字符串工具类
 */
public class TextUtil {

    /**
     * Allows 6 to 16 ASCII letters or digits and nothing else, so "abc12" (5 characters) fails.
     */
    public static final String ALNUM_ACCOUNT_PATTERN = "^[A-Za-z0-9]{6,16}$";
    /**
     * Pattern.matches needs the whole string to fit one branch: 15 characters (14 digits and a
     * digit or letter) or 18 (17 digits and one more). For example, "12345678901234X" passes.
     */
    public static final String ID_CARD_PATTERN = "(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])";
    /**
     * Requires 11 digits, starting with 1 and with a second digit of 3, 4, 5, 7 or 8.
     * "13812345678" passes and "16012345678" fails.
     */
    public static final String PHONE_PATTERN = "^1[34578]\\d{9}$";

    /**
     * 是否是手机号
     *
     * @param cellPhone 要判断的字符串
     * @return 是否是手机号
     */
    public static boolean isPhoneNumber(String cellPhone) {
        return !isBlank(cellPhone)
                && Pattern.matches(PHONE_PATTERN, cellPhone);
    }


    /**
     * 是否是app内的地址
     *
     * @param url 要判断的URL
     * @return 是否是app内的地址
     */
    public static boolean isAppUrl(String url) {
        // True if any of the four configured base addresses appears anywhere in the url.
        return !TextUtil.isBlank(url) && (url.contains(Constant.HOME_URL) ||
                url.contains(Constant.WEB_URL) ||
                url.contains(Constant.APP_URL) ||
                url.contains(Constant.APP_URL_ALT));
    }

    /**
     * 是否是web的URL
     *
     * @param url 要判断的URL
     * @return 是否是web的URL
     */
    public static boolean isWebUrl(String url) {
        // A narrower form of isAppUrl: only the home and web base addresses count.
        return !TextUtil.isBlank(url) && (url.contains(Constant.HOME_URL) ||
                url.contains(Constant.WEB_URL));
    }

    /**
     * 是否是首页回退的URL
     *
     * @param url 要判断的URL
     * @return 是否是首页的URL
     */
    public static boolean isHomeUrl(String url) {
        return !TextUtil.isBlank(url) && url.contains(Constant.HOME_URL);
    }

    /**
     * 是否是写死的菜单名称icon
     *
     * @param name 要判断的名称
     * @return 是否是写死的菜单名称
     */
    public static boolean isFixedMenuName(String name) {
        // Exact, case- and space-sensitive match against four fixed menu titles.
        return !TextUtil.isBlank(name) && (name.equals("咨询医生") ||
                name.equals("小熊代办") ||
                name.equals("幸孕时光") ||
                name.equals("代办疗卡说明"));
    }

    /**
     * 是微信的URL
     *
     * @param url 要判断的URL
     * @return 是否是微信的URL
     */
    public static boolean isWechatUrl(String url) {
        // Substring match, so the query values that follow the listed prefixes, such as the user
        // id, do not affect the result.
        return !TextUtil.isBlank(url) && (url.contains("search.wxsite.example/wxapp/index.php?c=Search-mobile_lists&userid=") ||
                url.contains("www.wxapp.wxsite.example/wxapp/?c=WomanTime&hospitalid=2000000&userid=") ||
                url.contains("mp.weixin.qq.com") ||
                url.contains("www.wxapp.wxmirror.example/wxapp/?c=WomanTime&hospitalid=2000000&userid=") ||
                url.contains("search.wxmirror.example/wxapp/index.php?c=Search-mobile_lists&userid="));
    }

    public static boolean isBlank(String str) {
        // A whitespace-only string counts as blank because trim strips it. Most checks here build
        // on this.
        return null == str || str.trim().length() == 0;
    }

    public static boolean isIdCard(String idCard) {
        return Pattern.matches(ID_CARD_PATTERN, idCard);
    }

    public static String nullToEmpty(String str) {
        // Blank input, including "  ", becomes "". Other strings are returned unchanged and
        // untrimmed.
        return isBlank(str) ? "" : str;
    }

    public static boolean isInternalHost(String url) {
        // Matches on dotted host fragments, so a url containing them anywhere, even in its path or
        // query, passes.
        return !TextUtil.isBlank(url)
                && (url.contains(".wxsite.") || url.contains(".healthplatform."));
    }

    public static boolean isPlatformUrl(String url) {
        String platformUrl = "https://pla.healthplatform.example".replace("wxsite", "wxmirror");
        return !TextUtil.isBlank(url) && (url.contains("https://pla.healthplatform.example") || url.contains(platformUrl));
    }

    public static boolean isShopUrl(String url) {
        return !TextUtil.isBlank(url) && (url.contains("http://shop.mall.example/#/index"));
    }

    public static boolean isBenewitUrl(String url) {
        return !TextUtil.isBlank(url) && url.contains("www.partner.example");
    }

    public static boolean isUnionPayQrUrl(String url) {
        return !TextUtil.isBlank(url) && url.contains("https://qr.95516.com/");
    }

    public static boolean isHttpUrl(String url) {
        return !TextUtil.isBlank(url) && url.startsWith("http");
    }

    public static boolean isValidAccount(String account) {
        if (isBlank(account)) {
            return false;
        }
        return Pattern.matches(ALNUM_ACCOUNT_PATTERN, account);
    }

    /**
     * 获取设备信息
     */
    public static String getDeviceInfoJson() {
        // Builds the JSON text by concatenation, putting each value between quotes as it is. If a
        // step throws, the exception goes to the crash reporter and the part built so far is
        // returned.
        StringBuilder temp = new StringBuilder();
        try {
            temp.append("{");
            temp.append("\"DeviceId\":\"" + DeviceUtil.getOrCreateDeviceId(BaseApplication.application) + "\",");
            temp.append("\"appVersion\":\"" + DeviceUtil.getVersionName(BaseApplication.application) + "\",");
            temp.append("\"OS\":\"").append("Android " + Build.VERSION.RELEASE).append("\",");
            temp.append("\"mobileType\":\"").append(Build.MANUFACTURER + " " + Build.MODEL).append("\"");
            temp.append("}");
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        String deviceInfoJson = temp.toString();
        MyLog.d("设备信息:" + deviceInfoJson);
        // An empty Android ID is reported as a non-error event carrying the device info. The JSON
        // is returned either way.
        if(TextUtils.isEmpty(DeviceUtil.getAndroidId(BaseApplication.application))){
            MyUtils.reportException(new Exception("【非异常】设备信息："+deviceInfoJson),"获取设备信息是ANDROID_ID为空");
        }

        return deviceInfoJson;
    }

    /**
     * Returns the second space-separated word, so "Bearer abc" gives "abc". A token with no space
     * fails the index and yields "".
     */
    public static String getSecondToken(String rawToken) {
        if (isBlank(rawToken)) {
            return "";
        }
        try {
            return rawToken.split(" ")[1];
        } catch (Exception e) {
            return "";
        }
    }

    public static String buildQrLoginUrl(String qrcode, String nativeUserId, String backUrl) {
        // Unlike buildLoginUrl, backUrl (encoded by the caller) and qrcode are appended as they
        // are, and the parameters follow QR_LOGIN_URL with no "?" added here.
        return (Constant.QR_LOGIN_URL + "appId=appId123456789&appCode=healthApp&userId=" + nativeUserId + "&account=") + SPUtils.getCookieValue("cookiesLoginAccount", Constant.BASE_URL) + ("&qrCode=" + qrcode + "&backUrl=" + backUrl);
    }

    public static String buildLoginUrl(String nativeUserId, String backUrl) {
        // backUrl goes through encodeBackUrl, which strips the platform origin and percent-encodes
        // it. A blank backUrl leaves "&backUrl=" with no value.
        return (Constant.LOGIN_URL + "?appId=appId123456789&appCode=healthApp&userId=" + nativeUserId + "&account=") + SPUtils.getCookieValue("cookiesLoginAccount", Constant.BASE_URL) + ("&backUrl=" + encodeBackUrl(backUrl));
    }

    public static String appendLoginParams(String url, String nativeUserId) {
        // Adds "&" to a url that already has a query, else "?".
        return url + (url != null && url.contains("?") ? "&" : "?") + "appId=appId123456789&appCode=healthApp&userId=" + nativeUserId + "&account=" + SPUtils.getCookieValue("cookiesLoginAccount", Constant.BASE_URL);
    }


    public static String buildH5Url(String urlSource, boolean isSkipScanParam) {
        // Scan parameters are added unless the caller skips them, and come last, after the source
        // url's own query.
        String scanParams = isSkipScanParam ? "" : ScanManager.getScanParams();
        return Constant.H5_URL + "?appId=appId123456789&appCode=healthApp&userId="
                + SPUtils.getString(BaseApplication.application, "userId", "") +
                "&account=" + SPUtils.getCookieValue("cookiesLoginAccount", Constant.BASE_URL)
                + getQueryParams(urlSource) + scanParams;
    }

    /**
     * Returns "&" plus everything after the first "?". With no "?", indexOf gives -1 and the whole
     * source is appended, so "page.html" gives "&page.html".
     */
    private static String getQueryParams(String urlSource) {
        if (isBlank(urlSource)) {
            return "";
        }
        try {
            String str = urlSource.substring(urlSource.indexOf("?") + 1);
            return "&" + str;
        } catch (Exception e) {
            return "";
        }
    }

    public static String appendBackUrl(String url, String backUrl) {

        // A blank url falls back to the base address and drops backUrl. A blank backUrl returns
        // url unchanged.
        if (TextUtil.isBlank(url)) {
            return Constant.BASE_URL;
        }

        if (TextUtil.isBlank(backUrl)) {
            return url;
        }

        // backUrl is appended as given and is not encoded here. encodeBackUrl is the step that
        // does that.
        if (url.contains("?")) {
            return url + "&backUrl=" + backUrl;

        } else {
            return url + "?backUrl=" + backUrl;
        }
    }

    public static String encodeBackUrl(String url) {
        if (isBlank(url)) {
            return "";
        }
        // Percent-encoded whole ("/" becomes "%2F"), so the url's own "?", "&" and "=" stay
        // inside the backUrl parameter it is sent as.
        return Uri.encode(url.replace("https://pla.healthplatform.example", ""));
    }

    public static boolean isCashierUrl(String url) {

        // The final ".95516.com/" test accepts any subdomain of that host, which covers the three
        // addresses listed before it.
        return !TextUtil.isBlank(url)
                && (url.contains("https://mcashier.test.95516.com/")
                || url.contains("https://mcashier.95516.com/")
                || url.contains("https://cashier.95516.com/")
                || url.contains(".95516.com/"));
    }

    public static boolean isCcbPayUrl(String url){
        // Uses TextUtils.isEmpty, so unlike the isBlank-based checks, a whitespace-only url
        // reaches the substring test and fails there.
        return !TextUtils.isEmpty(url)&& url.contains("https://ibsbjstar.ccb.com.cn/CCBIS/B2CMainPlat_02_EPAY");
    }

    //判断是否为银行卡扫描URL
    public static boolean isBankCardScanUrl(String url){
        return !TextUtils.isEmpty(url)&& url.contains("mobileapp/bankcard/myBankCardByScan");
    }
    public static boolean isNumeric(String str){
        if(TextUtils.isEmpty(str)){
            return false;
        }
        // Allows an optional minus, at least one digit, then an optional point and digits. "-12",
        // "3." and "3.14" pass; ".5", "+1" and "1e3" fail.
        return str.matches("-?[0-9]+\\.?[0-9]*");
    }
}
