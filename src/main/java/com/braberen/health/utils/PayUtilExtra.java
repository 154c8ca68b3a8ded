package com.braberen.health.utils;

import android.app.Activity;

import com.unionpay.UPPayAssistEx;

public class PayUtilExtra {
    /**
     * 控件银联支付
     * <p>
     * 功能：发送交易请求
     *
     * @param activity 发起支付的activity
     * @param tn       交易流水号即TN
     */
    public static void pay(Activity activity, String tn, String mode) {
        // Passes tn and mode through unchanged; neither is checked here.
        UPPayAssistEx.startSEPay(activity, null, null, tn, "00", mode);

    }

}
