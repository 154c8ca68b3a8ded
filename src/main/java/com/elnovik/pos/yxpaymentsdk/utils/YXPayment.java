package com.elnovik.pos.yxpaymentsdk.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.net.URLEncoder;

/**
 * 银信支付管理
 */

public class YXPayment {
    public static final Integer CODE_MINUS_FOUR = -4;
    public static final Integer CODE_MINUS_THREE = -3;
    public static final Integer CODE_MINUS_TWO = -2;
    public static final Integer CODE_CANCEL = -1;
    public static final Integer CODE_ZERO = 0;
    public static final Integer CODE_SUCCESS = 1;

    private static final String PAYMENT_PACKAGE_NAME = "com.szgx.yxsi";
    private static final String PAYMENT_CLASS_NAME = "com.szgx.yxsi.activity.yxpayment.YXPaymentActivity";
    private static YXPayment instance;
    private YXRSAUtils rsaUtils;

    /**
     * 初始化加密秘钥
     */
    private YXPayment() {
        rsaUtils = new YXRSAUtils();
        rsaUtils.initKeys();
    }

    /**
     * 获取银信支付管理对象实例
     *
     * @return 单例实例
     */
    public static YXPayment getInstance() {
        if (instance == null) {
            instance = new YXPayment();
        }
        return instance;
    }

    /**
     * 启动银信支付
     *
     * @param activity 调用者对象
     * @param orderNo  订单号
     * @return 错误信息，成功时为null
     */
    public String startPayment(Activity activity, String orderNo) {
        // A null argument returns a message instead of throwing. An empty order number still
        // passes this check.
        if (activity == null || orderNo == null) {
            return "参数错误";
        }

        Intent intent = new Intent();
        // 指定调用组件包路径
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // An explicit component targets one activity in one app. If that app is not installed, the
        // launch throws and the catch below returns the error.
        intent.setComponent(new ComponentName(PAYMENT_PACKAGE_NAME, PAYMENT_CLASS_NAME));
        // 数据提交
        try {
            Bundle bundle = new Bundle();
            // 构建支付请求数据
            String requestData = "orderNo=" + orderNo + "&package=" + activity.getPackageName();
            // 1、RSA加密
            byte[] encryptBytes = rsaUtils.encrypt(rsaUtils.getKey(), requestData.getBytes());
            // 2、base64编码
            byte[] encryptBase64Bytes = Base64.encode(encryptBytes, Base64.NO_WRAP);
            // 3、Url编码
            String encryptBase64UrlString = URLEncoder.encode(new String(encryptBase64Bytes, "UTF-8"), "UTF-8");
            // 设置支付的相关数据
            bundle.putString("data", encryptBase64UrlString);
            intent.putExtras(bundle);
            // The result comes back to the caller's onActivityResult with request code 10000. Any
            // handler there must check this same number.
            activity.startActivityForResult(intent, 10000);
        } catch (Exception ex) {
            // Any failure in building or launching the request is reported as its message, so the
            // caller cannot tell causes apart. An exception without a message is reported by its
            // class name, since null means success.
            String message = ex.getLocalizedMessage();
            return message != null ? message : ex.toString();
        }
        return null;
    }
}
