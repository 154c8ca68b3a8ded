/*
 * Holds H5-related settings in one static bean shared across the app. setMallUrl keeps the raw
 * mall address in mallUrlBase and stores a copy with the login parameters added. getMallUrl
 * returns that copy, while isMallUrl compares against the raw address.
 */
package com.braberen.health.utils;

import com.braberen.health.BaseApplication;
import com.braberen.health.pojo.H5ConstantBean;

public class WebNativeConstant {

    private static H5ConstantBean h5Constant = new H5ConstantBean();

    private static String mallUrlBase;

    public static String getPayCallBackUrl() {
        return h5Constant.getPayCallBackUrl();
    }

    public static void setPayCallBackUrl(String payCallBackUrl) {
        h5Constant.setPayCallBackUrl(payCallBackUrl);
    }

    public static void setMallUrl(String mallUrl) {
        mallUrlBase = mallUrl;
        h5Constant.setMallUrl(TextUtil.appendLoginParams(mallUrl, SPUtils.getString(BaseApplication.application, "userId", "")));
    }


    public static String getMallUrl() {
        return h5Constant.getMallUrl();
    }

    public static String getMallUrlBase() {
        return mallUrlBase;
    }

    public static boolean isMallUrl(String currentUrl) {
        // False until setMallUrl has stored a non-blank base.
        return !TextUtil.isBlank(mallUrlBase) && currentUrl.contains(mallUrlBase);
    }

    public static void setIsBackHandH5(boolean flagH5) {
        h5Constant.setIsBackHandH5(flagH5);
    }

}
