/*
 * Runs at process start. It reads the three server addresses saved by a previous environment
 * choice, using the production ones when none was saved. It then builds every URL in Constant from
 * them and sets up networking, toasts, utilities and push. Constant.init reads these static
 * addresses, so they must be loaded before it runs. Static helpers let push receivers bind a user
 * to a device token and start the optional push channels.
 */
package com.braberen.health;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.braberen.health.ui.ChangeEnvironmentActivity;
import com.braberen.health.utils.MyLog;
import com.braberen.health.utils.UMengPushManager;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 应用入口：读取 ChangeEnvironmentActivity 保存的服务器地址（未保存时用生产环境），初始化网络请求和推送。
 */
public class BaseApplication extends Application {
    /**
     * Stays null until onCreate runs, so the static init helpers below depend on onCreate having
     * run first.
     */
    public static Application application;
    /**
     * These defaults last until onCreate replaces them with the saved values.
     */
    public static String BASE_URL = ChangeEnvironmentActivity.PRODUCTION_BASE_URL;
    public static String sensorUrl = ChangeEnvironmentActivity.PRODUCTION_SENSOR_URL;
    public static String ossUrl = ChangeEnvironmentActivity.PRODUCTION_AD_URL;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        SharedPreferences prefs = getSharedPreferences(ChangeEnvironmentActivity.PREFS_NAME, Context.MODE_PRIVATE);
        BASE_URL = prefs.getString(ChangeEnvironmentActivity.BASE_URL_KEY, ChangeEnvironmentActivity.PRODUCTION_BASE_URL);
        sensorUrl = prefs.getString(ChangeEnvironmentActivity.SENSOR_URL_KEY, ChangeEnvironmentActivity.PRODUCTION_SENSOR_URL);
        ossUrl = prefs.getString(ChangeEnvironmentActivity.AD_URL_KEY, ChangeEnvironmentActivity.PRODUCTION_AD_URL);
        // Must come after the three reads above, since it copies BASE_URL and ossUrl.
        Constant.init();
        OkGo.init(this);
        ToastUtils.init(this);
        Utils.init(this);
        UMengPushManager.init(this);
    }

    /**
     * 把用户和推送通道的设备标识绑定到服务器。channel：1 友盟，2 小米，3 极光。
     */
    public static void bindUserPush(String userId, String channel, String token) {
        MyLog.d("绑定推送 userId=" + userId + " channel=" + channel + " token=" + token);
        // The result is only logged, so a failed bind is not retried here.
        OkGo.post(Constant.BIND_PUSH_URL)
                .params("userId", userId)
                .params("channel", channel)
                .params("deviceToken", token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        MyLog.d("绑定推送成功：" + s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        MyLog.e("绑定推送失败：" + e);
                    }
                });
    }

    /**
     * 极光推送初始化，注册成功后由 MyReceiver 收到注册广播再绑定用户。
     */
    public static void initJPush() {
        // Uses the application stored in onCreate, so it needs onCreate to have run.
        cn.jpush.android.api.JPushInterface.init(application);
    }

    /**
     * 小米推送初始化，注册结果由 XiaoMiMessageReceiver 收到后再绑定用户。
     */
    public static void initXiaoMiPush() {
        com.xiaomi.mipush.sdk.MiPushClient.registerPush(application, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
    }
}
