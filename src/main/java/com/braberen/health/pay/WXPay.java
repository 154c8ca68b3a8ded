/*
 * Keeps one process-wide WeChat API handle and the callback of the latest request, so a later
 * response can be routed to it. The send methods check that WeChat is installed and new enough,
 * store the callback, then send. WXPayCallBackActivity finds the instance through peekInstance and
 * calls dispatchResult, which picks the callback method by error code.
 */
package com.braberen.health.pay;

import android.content.Context;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXPayInsurance;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPay
{
	private static WXPay instance;
	private IWXAPI api;
	/**
	 * Single slot: each accepted request replaces the previous request's callback.
	 */
	private WXPayResultCallBack callBack;

	private WXPay(Context context, String appId)
	{
		api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(appId);
	}

	public static WXPay getInstance(Context context, String appId)
	{
		// Double-checked creation; context and appId passed after the first call are ignored.
		if (instance == null)
		{
			synchronized (WXPay.class)
			{
				if (instance == null)
				{
					instance = new WXPay(context, appId);
				}
			}
		}
		return instance;
	}

	static WXPay peekInstance()
	{
		return instance;
	}

	IWXAPI getApi()
	{
		return api;
	}

	private boolean isSupportWXPay()
	{
		return api.isWXAppInstalled()
				&& api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
	}

	public void sendPayReq(PayReq req, WXPayResultCallBack callBack)
	{
		if (!isSupportWXPay())
		{
			callBack.unSupportPay();
			return;
		}
		// Stored only after the support check, so an unsupported request leaves the earlier
		// callback in place.
		this.callBack = callBack;
		api.sendReq(req);
	}

	void dispatchResult(int errCode)
	{
		if (callBack == null)
		{
			return;
		}
		switch (errCode)
		{
			case BaseResp.ErrCode.ERR_OK:
				callBack.onSuccess();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				callBack.onCancel();
				break;
			default:
				callBack.onError(errCode);
				break;
		}
	}

	public void sendInsuranceReq(WXPayInsurance.Req req, WXPayResultCallBack callBack)
	{
		if (!isSupportWXPay())
		{
			callBack.unSupportPay();
			return;
		}
		this.callBack = callBack;
		api.sendReq(req);
	}

	public interface WXPayResultCallBack
	{
		void onSuccess();

		void onCancel();

		void onError(int errCode);

		void unSupportPay();
	}
}
