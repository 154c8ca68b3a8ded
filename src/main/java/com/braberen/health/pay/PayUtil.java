/*
 * Static entry points for three payment channels: UnionPay starts at once, each Alipay call builds
 * and runs a fresh AliPay, and WeChat returns the shared WXPay.
 */
package com.braberen.health.pay;

import android.app.Activity;
import android.content.Context;

public class PayUtil
{
	public static void unionPay(Activity activity, String tn)
	{
		UnionPay.pay(activity, tn);
	}

	public static void aliPay(Context context, String orderInfo, AliPay.AlipayResultCallBack callBack)
	{
		new AliPay(context, orderInfo, callBack).doPay();
	}

	public static WXPay wxPay(Context context, String appId)
	{
		return WXPay.getInstance(context, appId);
	}
}
