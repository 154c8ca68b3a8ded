/*
 * Passes tn, two nulls and the fixed string "00" to UPPayAssistEx.startPay.
 */
package com.braberen.health.pay;

import android.app.Activity;

import com.unionpay.UPPayAssistEx;

class UnionPay
{
	static void pay(Activity activity, String tn)
	{
		UPPayAssistEx.startPay(activity, null, null, tn, "00");
	}
}
