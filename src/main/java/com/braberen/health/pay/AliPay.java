/*
 * Runs one Alipay payment off the main thread and reports the outcome on the thread that called
 * doPay. The constructor keeps the order string and callback and builds a PayTask from the
 * context. doPay calls payV2 on a new thread, then posts a task through a Handler that maps
 * resultStatus to one callback method.
 */
package com.braberen.health.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AliPay
{
	public static final int ERROR_NETWORK = 3;
	public static final int ERROR_UNKNOWN = 1;
	public static final int ERROR_PAY_FAIL = 2;
	private String orderInfo;
	private PayTask payTask;
	private AlipayResultCallBack callBack;

	AliPay(Context context, String orderInfo, AlipayResultCallBack callBack)
	{
		this.orderInfo = orderInfo;
		this.callBack = callBack;
		// The cast throws ClassCastException unless context is an Activity.
		this.payTask = new PayTask((Activity) context);
	}

	void doPay()
	{
		// Bound to the calling thread's Looper, which must exist; without one this constructor
		// throws.
		final Handler handler = new Handler();
		new Thread(new Runnable()
		{
			public void run()
			{
				final Map<String, String> result = payTask.payV2(orderInfo, true);
				handler.post(new Runnable()
				{
					public void run()
					{
						if (callBack == null)
						{
							return;
						}
						if (result == null)
						{
							callBack.onError(ERROR_UNKNOWN);
							return;
						}
						// A status other than the five below, or a missing key, reaches no
						// callback method.
						String resultStatus = result.get("resultStatus");
						if (TextUtils.equals(resultStatus, "9000"))
						{
							callBack.onSuccess();
						} else if (TextUtils.equals(resultStatus, "8000"))
						{
							callBack.onDealing();
						} else if (TextUtils.equals(resultStatus, "6001"))
						{
							callBack.onCancel();
						} else if (TextUtils.equals(resultStatus, "6002"))
						{
							callBack.onError(ERROR_NETWORK);
						} else if (TextUtils.equals(resultStatus, "4000"))
						{
							callBack.onError(ERROR_PAY_FAIL);
						}
					}
				});
			}
		}).start();
	}

	public interface AlipayResultCallBack
	{
		void onCancel();

		void onDealing();

		void onError(int errorCode);

		void onSuccess();
	}
}
