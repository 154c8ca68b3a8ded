/*
 * Receives WeChat's result intents, hands them to the shared WXPay API, and forwards payment
 * responses to WXPay.dispatchResult before closing itself.
 */
package com.braberen.health.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayCallBackActivity extends Activity implements IWXAPIEventHandler
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (WXPay.peekInstance() != null)
		{
			WXPay.peekInstance().getApi().handleIntent(getIntent(), this);
		} else
		{
			// Without an instance there is no API to parse the intent, so the activity closes at
			// once.
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Replaces the stored intent so the getIntent call below returns the new one.
		setIntent(intent);
		if (WXPay.peekInstance() != null)
		{
			WXPay.peekInstance().getApi().handleIntent(getIntent(), this);
		}
	}

	//微信发送的请求将回调到onReq方法
	@Override
	public void onReq(BaseReq req)
	{

	}

	//发送到微信请求的响应结果将回调到onResp方法
	@Override
	public void onResp(BaseResp resp)
	{
		// Only pay-type responses are forwarded and close the activity; other types leave it open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX
				&& WXPay.peekInstance() != null)
		{
			WXPay.peekInstance().dispatchResult(resp.errCode);
			finish();
		}
	}
}
