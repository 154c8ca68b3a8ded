/*
 * Runs the splash screen, which does not start the next screen itself; it only sends an in-app
 * broadcast whose extras say whether an ad was shown, skipped or clicked. onCreate requests an ad
 * and schedules a 3-second fallback. If a valid ad image loads, showAdImage starts a
 * once-per-second countdown from the ad's time in the static countdown field. That countdown keeps
 * the fallback idle and signals when it runs out. Skip signals and closes at once. Tapping a
 * loaded ad signals with its link. Back is ignored.
 */
package com.braberen.health.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.braberen.health.BaseApplication;
import com.braberen.health.Constant;
import com.braberen.health.R;
import com.braberen.health.pojo.AnalogAdverts;
import com.braberen.health.pojo.JsonCallback;
import com.braberen.health.utils.MyLog;
import com.braberen.health.utils.SPUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description 开屏页面
 */
public class LaunchActivity extends BaseActivity {

    private ImageView adImageView;
    private LinearLayout logoLayout;
    private Button skipButton;
    private RelativeLayout rootLayout;

    /**
     * 倒计时秒数
     */
    public volatile static int countdown = -1;
    /**
     * Main-thread handler that runs the 3-second fallback.
     */
    private Handler handler;
    /**
     * The ad returned by the server; it stays null until a valid one arrives, which the ad-click
     * listener checks.
     */
    private AnalogAdverts.ResultBean adResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset because the field is static and can keep a value from an earlier splash screen in
        // the same process; at -1, the fallback fires.
        countdown = -1;
        // The navigation bar is hidden here, and again in every onResume.
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR) // 隐藏导航栏
                .init();

        setContentView(R.layout.activity_launch);
        adImageView = (ImageView) findViewById(R.id.iv_ad);
        logoLayout = (LinearLayout) findViewById(R.id.ll_logo);
        skipButton = (Button) findViewById(R.id.btn_skip);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);

        requestAdverts();

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // countdown stays -1 until an ad image is shown, so with no ad the screen signals
                // showedAd false here and closes. While an ad countdown is above zero, this does
                // nothing and the countdown tick signals instead.
                if (countdown <= 0) {
                    readyForWebActivity(false, null, false, false);
                    finish();
                }
            }
        }, 3000);

        /**
         * 跳过
         */
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signals with clickedSkip set and closes without waiting for the countdown.
                readyForWebActivity(true, null, true, false);
                finish();
            }
        });
        /**
         * 广告图点击事件。
         */
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // H5，接收广告跳转链接地址
                // Before an ad has arrived there is no link to open.
                if (adResult == null) {
                    return;
                }
                // Unlike skip, an ad tap does not finish this screen, so the countdown keeps
                // running and can still signal later.
                readyForWebActivity(true, LaunchActivity.this.adResult.getJumpUrl(), false, true);
            }
        });
    }

    /**
     * 发广播通知：完成倒计时、点击跳过或点击广告图
     * @param showedAd       已经显示广告
     * @param jumpUrl        点击图跳转链接
     * @param clickedSkip    点击了跳过
     * @param clickedAd      点击了广告
     */
    private void readyForWebActivity(boolean showedAd, String jumpUrl, boolean clickedSkip, boolean clickedAd) {
        Intent intent = new Intent();
        intent.putExtra("showedAd", showedAd);
        intent.putExtra("jumpUrl", jumpUrl);
        intent.putExtra("clickedSkip", clickedSkip);
        intent.putExtra("clickedAd", clickedAd);
        intent.setAction("sun309_healthy_yct");
        // setPackage limits delivery to receivers inside this app's own package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        handler.removeMessages(0);
    }
    @Override
    protected void onResume() {
        super.onResume();
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR) // 隐藏导航栏
                .init();
    }

    @Override
    public void onBackPressed() {
        // 启动页不能按返回键
    }


    /**
     * OkGo请求开屏广告
     */
    private void requestAdverts() {
        Log.e("LaunchActivity", "getOpenScreenAd url=" + BaseApplication.ossUrl + "/adverts/getAdverts");
        // Posts type 5, the app's id and code, the platform, and the current base URL to the ad
        // endpoint under BaseApplication.ossUrl; JsonCallback parses the reply into AnalogAdverts.
        OkGo
                .post(BaseApplication.ossUrl + "/adverts/getAdverts")
                .params("type", 5)
                .params("appId", "YOUR_APP_ID")
                .params("appCode", "YOUR_APP_CODE")
                .params("resource", "android")
                .params("baseUrl", BaseApplication.BASE_URL).execute(new JsonCallback<AnalogAdverts>() {
            @Override
            public void onSuccess(AnalogAdverts analogAdverts, Call call, Response response) {
                Log.e("LaunchActivity", "url----------->" + call.request().url().toString());
                Log.e("LaunchActivity", "analogAdverts----------->" + analogAdverts.toString());
                try {
                    // An ad counts only when the status is OK, a result is present and the image
                    // path is non-empty; otherwise adResult stays null and the fallback path
                    // applies.
                    if ("OK".equals(analogAdverts.getStatus())
                            && analogAdverts.getResult() != null
                            && !TextUtils.isEmpty(analogAdverts.getResult().getImgPath())) {
                        adResult = analogAdverts.getResult();
                        MyLog.d(" \n开屏广告数据 " + analogAdverts.toString());
                        if(!TextUtils.isEmpty(adResult.getJumpUrl())){
                            // A non-empty jump link gets the app id, app code, stored user id and
                            // login-account cookie value appended as query parameters before it is
                            // kept.
                            adResult.setJumpUrl(adResult.getJumpUrl()
                                    + "?appId=YOUR_APP_ID"
                                    + "&appCode=YOUR_APP_CODE"
                                    + "&userId=" + SPUtils.getString(BaseApplication.application, "userId", "")
                                    + "&account=" + SPUtils.getCookieValue("cookiesLoginAccount", Constant.HOME_PAGE_URL));
                        }
                        // The countdown starts only once the image is ready, not when the data
                        // arrives.
                        loadAdImage(adResult.getImgPath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示广告图，并开始倒计时。
     * @param drawable 广告图
     * @param time 时间
     */
    public void showAdImage(Drawable drawable, int time) {
        // Setting countdown above zero keeps the 3-second fallback idle. For example, time 5 shows
        // 5, then ticks through 4, 3, 2 and 1 at one-second steps, and signals when the count
        // reaches 0, about five seconds after the image appears.
        LaunchActivity.countdown = time;
        adImageView.setImageDrawable(drawable);
        // Clears the root background once the ad image is in place.
        rootLayout.setBackgroundDrawable(null);
        logoLayout.setVisibility(View.VISIBLE);
        skipButton.setVisibility(View.VISIBLE);
        skipButton.setText(""+ countdown +"\n跳过");
        new Handler().postDelayed(createCountdownTask(), 1000);
    }

    @NonNull
    private Runnable createCountdownTask() {
        return new Runnable() {
            @Override
            public void run() {
                // Each tick posts a fresh task. The chain ends when countdown reaches 0 or below,
                // or once a skip has signalled and finished the screen.
                if (isFinishing()) {
                    return;
                }
                // Only these ticks decrement the count.
                countdown--;
                if (countdown <= 0) {
                    // Errors while signalling or finishing are swallowed; either way the chain
                    // ends at the return below.
                    try {
                        readyForWebActivity(true, null, false, false);
                        finish();
                    } catch (Exception e) {
                        // ignore
                    }
                    return;
                }
                skipButton.setText("" + countdown + "\n跳过");
                // Each tick schedules a newly built Runnable rather than reposting itself.
                new Handler().postDelayed(createCountdownTask(), 1000);
            }
        };
    }

    /**
     * Loads the image into a SimpleTarget instead of straight into the view, so that showAdImage
     * can place it and start the countdown with adResult's time. Glide.with(this) ties the request
     * to this activity's lifecycle.
     */
    private void loadAdImage(String imgPath) {
        MyLog.d("广告图片地址 " + imgPath);
        try {
            Glide.with(this).load(imgPath)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.mipmap.ic_launcher)
                .animate(android.R.anim.fade_in)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // adResult is set before loadAdImage is called, so it is non-null here.
                        showAdImage(drawable, adResult.getTime());
                    }
                });
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state set up in onCreate and onResume.
        ImmersionBar.with(this).destroy();
    }
}
