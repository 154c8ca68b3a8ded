/*
 * Builds the app's page and API URLs by joining the chosen server base with fixed paths. Every URL
 * field stays null until init runs, which BaseApplication does after loading the saved
 * environment. The values are copies made at that moment, so a later change of environment needs
 * init to run again.
 */
package com.braberen.health;

/**
 * 服务器地址：都在 BaseApplication.BASE_URL（广告在 ossUrl）下，由 BaseApplication 启动时按所选环境生成。
 */
public class Constant {
    /**
     * Query appended to the home and settings URLs.
     */
    private static final String APP_PARAMS = "appId=appId123456789&appCode=yctApp";

    public static String BASE_URL;
    public static String API_URL;
    public static String HOME_PAGE_PATH = "mobileapp/toHomePage";
    public static String HOME_PAGE_URL;
    /** 首页（已带 "?"，后面接 "&userId=..."），也用作偏好设置的键和读取 cookie 的地址 */
    public static String HOME_URL;
    public static String LOGIN_PAGE_URL;
    public static String LOGIN_URL;
    public static String QR_LOGIN_URL;
    public static String WEB_URL;
    public static String APP_URL;
    public static String APP_URL_ALT;
    public static String H5_URL;
    public static String MSG_CENTER_URL;
    public static String MINE_URL;
    public static String SETTING_URL;
    public static String SEARCH_URL;
    public static String UNION_PAY_LIST_URL;
    public static String SAVE_SCAN_RECORD_URL;
    public static String NOTICE_STATISTICS_URL;
    public static String BIND_PUSH_URL;
    public static String HOME_AD_URL;

    public static void init() {
        BASE_URL = BaseApplication.BASE_URL;
        API_URL = BASE_URL + "/mobileapp/api";
        HOME_PAGE_URL = BASE_URL + "/" + HOME_PAGE_PATH;
        // With base B this is B + "/mobileapp/toHomePage" + "?" + APP_PARAMS.
        HOME_URL = HOME_PAGE_URL + "?" + APP_PARAMS;
        LOGIN_PAGE_URL = BASE_URL + "/mobileapp/toLogin";
        // LOGIN_URL, WEB_URL, APP_URL and APP_URL_ALT only repeat other URLs built here.
        LOGIN_URL = LOGIN_PAGE_URL;
        // Ends in "?", so callers add the query straight after it.
        QR_LOGIN_URL = BASE_URL + "/mobileapp/qrcode/toQrLogin?";
        WEB_URL = HOME_PAGE_URL;
        MSG_CENTER_URL = BASE_URL + "/mobileapp/msgcenter/toMsgCenter";
        MINE_URL = BASE_URL + "/mobileapp/appUser/toPerson";
        APP_URL = MSG_CENTER_URL;
        APP_URL_ALT = MINE_URL;
        H5_URL = BASE_URL + "/mobileapp/partner/toH5";
        SETTING_URL = BASE_URL + "/mobileapp/settings/setting?" + APP_PARAMS;
        SEARCH_URL = BASE_URL + "/mobileapp/search/toSearch";
        UNION_PAY_LIST_URL = BASE_URL + "/mobileapp/unionpay/toPayList";
        SAVE_SCAN_RECORD_URL = BASE_URL + "/mobileapp/scan/saveScanRecord";
        // Ends in "noticeId=", so the notice id is appended as it is.
        NOTICE_STATISTICS_URL = BASE_URL + "/mobileapp/notice/statistics?noticeId=";
        BIND_PUSH_URL = BASE_URL + "/mobileapp/push/bindUser";
        // Built on the separate advert address, ossUrl, not on BASE_URL.
        HOME_AD_URL = BaseApplication.ossUrl + "/adverts/getHomeAdverts";
    }
}
