/*
 * Handles WeChat SDK callbacks. A mini-program launch response only has its extra message logged
 * and is not passed on. Every other response goes to the inherited handling.
 */
package com.braberen.health.wxapi;

import android.util.Log;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回调响应处理
 */
public class WXEntryActivity extends WXCallbackActivity {
    /**
     * 处理微信返回的响应，小程序响应单独处理，其余交给父类
     *
     * @param resp 微信响应
     */
    @Override
    public void onResp(BaseResp resp) {
        // Every response is serialized with Gson and logged before it is dispatched.
        Log.i(getClass().getSimpleName(), "微信回调,参数" + new Gson().toJson(resp));
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {//判断是否是微信小程序的响应
            // The cast holds only because the type code matched the launch-mini-program command.
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData = launchMiniProResp.extMsg;
            Log.i(getClass().getSimpleName(), "微信小程序回调,参数" + extraData);
        } else {
            super.onResp(resp);
        }
    }
}
