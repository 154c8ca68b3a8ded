/*
 * Stand-in for the UMeng share SDK's WeChat callback screen (com.umeng.socialize), a share/sign-in
 * service that no registry serves: a plain stand-in for a service this machine lacks. WeChat is not
 * installed here, so nothing calls back; a request or response handed to it just closes the screen.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        finish();
    }
}
