/*
 * Hosts the app's single WebView screen: it creates the WebView once the user agreement is
 * confirmed, loads the home page or a pushed or incoming URL, and wraps each page load with native
 * toolbar, bottom tab bar, progress, loading and error views. AdvancedWebView page events
 * (onPageStarted, onPageFinished, onPageError) drive shared flags such as mIsLoading, isTimeout,
 * isErrorPage and isFirstPageLoaded, which the back-press chain, tab clicks and the ad check read
 * later. Pages reach native code through the JavaScript bridge registered as nativeMethod, which
 * posts numbered messages to the static mHandler; native code answers by loading javascript: URLs.
 * Scanning, ID-card photos, payments and permissions run through startActivityForResult and
 * AndPermission callbacks that end in onActivityResult or the annotated permission methods.
 */
package com.braberen.health.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.github.ikidou.fragmentBackHandler.BackHandlerHelper;
import com.google.gson.Gson;
import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.braberen.health.AdvancedWebView;
import com.braberen.health.BaseApplication;
import com.braberen.health.Constant;
import com.braberen.health.R;
import com.braberen.health.idcardcamera.camera.CameraActivity;
import com.braberen.health.pojo.AdModel;
import com.braberen.health.pojo.DataFromBrowser;
import com.braberen.health.pojo.JsonCallback;
import com.braberen.health.pojo.WebViewJavaScriptImp;
import com.braberen.health.ui.custom_widget.OverlapView;
import com.braberen.health.ui.fragment.FaceDetectionFragment;
import com.braberen.health.ui.fragment.FaceDetectionProtocolFragment;
import com.braberen.health.ui.fragment.GuideFragment;
import com.braberen.health.ui.fragment.PreviousFaceDetectionFragment;
import com.braberen.health.ui.fragment.WaitingDialog;
import com.braberen.health.utils.BackgroundService;
import com.braberen.health.utils.Base64Util;
import com.braberen.health.utils.CMBAppUtils;
import com.braberen.health.utils.DeviceUtil;
import com.braberen.health.utils.HomeListener;
import com.braberen.health.utils.LogUtils;
import com.braberen.health.utils.MapManager;
import com.braberen.health.utils.MapUtils;
import com.braberen.health.utils.MyLog;
import com.braberen.health.utils.MyUtils;
import com.braberen.health.utils.PicUtils;
import com.braberen.health.utils.RsUtil;
import com.braberen.health.utils.SPUtils;
import com.braberen.health.utils.ScanManager;
import com.braberen.health.utils.TextUtil;
import com.braberen.health.utils.ToastUtil;
import com.braberen.health.utils.UMengPushManager;
import com.braberen.health.utils.WebNativeConstant;
import com.braberen.health.utils.WebUtil;
import com.elnovik.pos.yxpaymentsdk.utils.YXPayment;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Implements AdvancedWebView.Listener, so page start, finish, error and download events arrive in
 * the methods below, while mWebViewClient and mWebChromeClient handle URL overrides, history
 * updates, alerts and console messages.
 */
public class WebActivity extends BaseActivity implements AdvancedWebView.Listener {
    private static final String TAG = "WebActivity";
    /**
     * showPage sets this to false whenever an app tab or mall page finishes loading; no code in
     * this class sets it to true.
     */
    public static volatile boolean isPushShare = false;
    public static volatile String the_push_title = "";
    /**
     * Name of a page-side JavaScript function, assigned from outside this class; when it is
     * non-empty, notifyH5AppState calls it with the lifecycle state name on resume, pause and
     * stop.
     */
    public String appStateCallbackMethod;
    @BindView(R.id.rl_search)
    RelativeLayout mSearch;
    @BindView(R.id.share_btn)
    ImageView share_btn;
    @BindView(R.id.change_env)
    RelativeLayout change_env;
    @BindView(R.id.toolbar)
    RelativeLayout mToolbar;
    @BindView(R.id.baike_tab)
    RadioButton mBaikeTab;
    // 相机权限
    private final static int CAMERA_SCAN_PERMISSION = 101;
    // 相机拍照身份证权限
    private final static int CAMERA_SCAN_ID_CARD_PERMISSION = 102;
    // 定位权限
    private final static int FIND_LOCATION_PERMISSION = 104;
    // 初始化权限
    private final static int INIT_PERMISSION = 100;
    /**
     * Asked for together by requestInitPermission once the agreement is accepted;
     * getInitPermissionNo maps each denied entry back to a readable label.
     */
    private final static String[] mPermissionList = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.home_name)
    TextView mHomeName;
    @BindView(R.id.loading)
    LinearLayout mTvLoading;
    @BindView(R.id.scan)
    ImageView mScan;
    @BindView(R.id.status_bar_view)
    View status_bar_view;
    @BindView(R.id.rg_root)
    RadioGroup mRgRoot;
    @BindView(R.id.home_tab)
    RadioButton mHomeTab;
    @BindView(R.id.msg_tab)
    RadioButton mMsgTab;
    @BindView(R.id.mine_tab)
    RadioButton mMineTab;
    @BindView(R.id.mall_tab)
    RadioButton mMallTab;
    @BindView(R.id.rl_rg_root)
    RelativeLayout mLlRgRoot;
    @BindView(R.id.back)
    RelativeLayout mBack;
    @BindView(R.id.tv_current_env_url)
    TextView tv_current_env_url;
    @BindView(R.id.rl_setting)
    RelativeLayout mRlSetting;
    @BindView(R.id.rl_content)
    RelativeLayout mRlContent;
    @BindView(R.id.rl_error)
    LinearLayout mRlError;
    @BindView(R.id.v_overlap)
    OverlapView v_overlap;
    /**
     * Static, so the bridge and every posted Runnable share one handler; onCreate assigns a new
     * MyHandler each time the activity is created, and onDestroy removes all of its pending
     * callbacks and messages.
     */
    private static Handler mHandler;
    /**
     * Holds only the per-page timers posted in onPageStarted, so clearing it cancels exactly those
     * timers and nothing else.
     */
    private Handler mTimeoutHandler;
    /**
     * True from onPageStarted until onPageFinished or onPageError; onClick ignores tab taps while
     * it is set.
     */
    private boolean mIsLoading;
    /**
     * Selected bottom tab: 1 home, 2 messages, 3 mine, 4 mall, 5 mBaikeTab (see message 61). The
     * start value -1 matches no tab, so the first tap on any tab always loads.
     */
    private int mCurrentTab = -1;
    /**
     * URL of the last finished page, written in showPage; it starts as an empty string so the
     * contains checks on it work before any page has finished.
     */
    private String mLastUrl = "";
    private Activity mActivity;
    /**
     * When true, the last step of dealBackPress calls the page's backPage() instead of stepping
     * back natively; showPage clears it whenever an app tab or mall page finishes.
     */
    public boolean isDealBackH5;
    private WebSettings mWebSettings;
    private ObjectAnimator mFirstAnimator;
    private ObjectAnimator mSecondAnimator;
    private boolean isAnimationLoad;
    private AdvancedWebView mWebView;
    /**
     * Set by the first onPageFinished that is not skipped. Before that, back press exits, the full
     * loading view replaces the progress bar, and no ad is requested.
     */
    private boolean isFirstPageLoaded;
    /**
     * Counts onPageStarted calls; checkEnvUrl delays showing the URL label only on the first one.
     */
    private int pageStartLoadCount = 0;
    private WebViewClient mWebViewClient = new WebViewClient() {

        // Landing on an app tab URL empties the history, so a later back press on a tab page finds
        // nothing to go back to and dealBackPress exits; the scan back URL is cleared along with
        // it.
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (TextUtil.isAppUrl(url)) {
                mWebView.clearHistory();
                ScanManager.setBackUrl("");
            }
        }

        @Override
        public void onFormResubmission(WebView view, Message resend, Message dontResend) {
            try {
                // Answers a form resubmission with the don't-resend message, so the WebView does
                // not post the form data again; any failure while sending it is ignored.
                dontResend.sendToTarget();
            } catch (Exception e) {
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Adds a Referer header when a URL on the payment host is about to load. It does not
            // return here, so an http(s) URL falls through to the final check and stays in the
            // WebView.
            if (!TextUtil.isBlank(url)) {
                if (url.contains("wx.tenpay.com")) {
                    mWebView.addHttpHeader("Referer", "https://pla.medapp.example");
                }
            }

            // 处理外链---微信支付
            if (url.contains("weixin://")) {
                // Hands the app-scheme URL to whatever activity handles it; if none exists,
                // startActivity throws and a toast explains. Returning true stops the WebView from
                // trying to load the scheme itself.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.showSystemToast("未安装微信或微信版本过低!");
                }
                return true;
            }

            // 处理外链---支付宝支付
            if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                // Same hand-off for the second payment app's schemes; the startsWith("alipay")
                // test also matches every URL the first prefix does.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    ToastUtil.showSystemToast("未检测到支付宝客户端，请安装后重试！");
                }
                return true;
            }

            // 启动后1秒内连续重定向3次时清除缓存，交由WebView处理
            if (System.currentTimeMillis() - mStartTime <= 1000) {
                // Counts URL overrides in the first second after initView stored mStartTime,
                // without resetting the count; the third one within that second (e.g. at 200, 500
                // and 800 ms), and any later one, clears the cache and lets the WebView load the
                // URL, skipping every rule below.
                redirectCount++;
                if (redirectCount >= 3) {
                    mWebView.clearCache(true);
                    return false;
                }
            }

            // 处理重定向链接（第三方跳转链接）
            if (!TextUtils.isEmpty(url) && url.contains("wifi") && url.contains("url=")) {
                // Redirect links with a wifi target and a url= parameter open outside the app, and
                // 2.5 seconds later the WebView loads the home URL so it does not stay on the
                // redirect page.
                Context context = view.getContext();
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadUrl(Constant.HOME_URL);
                    }
                }, 2500);
                return true;
            }

            // 处理拨打电话、发送短信……
            if (url.startsWith("tel:")
                    || url.startsWith("sms:")
                    || url.startsWith("smsto:")
                    || url.startsWith("mms:")
                    || url.startsWith("mmsto:")) {
                // Dial and message schemes go to the system; a missing handler shows a toast
                // instead of an exception.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.showSystemToast("url解析失败，未找到符合条件的应用！");
                }
                return true;
            }

            // 处理微信公众号页面
            if (url.startsWith("weixin:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.showSystemToast("url解析失败，未找到符合条件的应用！");
                }
                return true;
            }

            // Any other scheme is consumed without loading (true); only http and https URLs
            // continue inside the WebView.
            return !url.startsWith("http://") && !url.startsWith("https://");
        }

    };
    /**
     * Latest load progress reported by the WebView, 0 to 100; readyForWebActivity treats 80 or
     * more as a page that is already mostly visible.
     */
    private int onProgressChanged_Progress = 0;
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            onProgressChanged_Progress = newProgress;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Shows the text in the native dialog and confirms the JsResult at once, so page
            // script continues without waiting for the user; appending "" turns a null message
            // into the text "null".
            mJsAlertDialog.show();
            mJsAlertDialog.setContent(message + "");
            result.confirm();
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // dealBackPress runs javascript:backPage() when isDealBackH5 is set. If the page never
            // defined backPage, this console error is the signal, and the native back step runs
            // here instead: the payment-list rule first, then history back, else exit.
            if (consoleMessage != null && consoleMessage.message() != null
                    && consoleMessage.message().contains("backPage is not defined") && isFirstPageLoaded) {
                if (mWebView.canGoBack()) {
                    if (dealUnionRedirect()) { // 当前页面已处理，不再返回上一页
                        return false;
                    }
                    mWebView.goBack();
                } else {
                    mJavaScriptImp.appExit();
                }
                return false; // 是这个错误信息的消息，不输出到控制台上了
            }
            return super.onConsoleMessage(consoleMessage);
        }
    };
    private OnAlertDialog mJsAlertDialog;
    private LoadingDialog mLoadingDialog;
    private ScanDialog mScanDialog;
    private WebViewJavaScriptImp mJavaScriptImp;
    /**
     * Time when initView finished setting up the WebView; shouldOverrideUrlLoading measures its
     * one-second redirect window from here.
     */
    private long mStartTime;
    private int redirectCount;
    private GuideFragment mGuideFragment;
    private ShowAdDialog mAdDialog;

    /**
     * Set by bridge message 38 to keep the toolbar hidden whatever isShowTitle says; showPage
     * clears it when an app tab or mall page finishes.
     */
    private boolean forceHideToolbar;
    /**
     * Set when the 45 second timer fires; onPageFinished then skips every view update so the error
     * page stays, and dealBackPress reloads instead of going back.
     */
    private boolean isTimeout;
    /**
     * True while the error layout is shown; onBackPressed, dealBackPress and the home button act
     * differently when it is set and the network is down.
     */
    private boolean isErrorPage;
    private boolean isShowTitle = true; // true 显示标题栏 false 隐藏
    /**
     * Set by bridge message 39; once true, showPage no longer re-enables the tabs after a load.
     */
    private boolean isForceUpdate = false;
    private boolean isKeepOriginColor = true;
    private String mGiisoUrl;
    private String phoneNumber;
    /**
     * True when a scan was started from a native button; the scan result then carries the current
     * page as its back URL instead of the one stored in ScanManager.
     */
    private boolean isLocalScan;
    private WaitingDialog waitingDialog;
    /**
     * Cleared before opening the environment switcher, so onDestroy skips killSelf on that path.
     */
    private boolean isKillSelf = true;
    private ForWebActivityReceiver mForWebActivityReceiver;
    private HomeListener mHomeListener;

    private boolean firstLoadAfterActivityCreated = true; // 是否为创建Activity之后第一次加载，防止Tip的多次显示
    /**
     * showEnvTip, showEnvViews, checkEnvUrl and showToolBarOnChangeEnv all check this flag; while
     * it is false the environment views stay hidden and the tip is not shown.
     */
    private boolean showChangeEnv = false;//控制显示切换环境

    /**
     * When true, setJavaScriptEnabledForBindCardViewPage stops changing the WebView's JavaScript
     * setting.
     */
    public boolean enabledJSForBindCardViewPage = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        MyUtils.printLog("手机型号 " + DeviceUtils.getModel());
        MyLog.d("手机型号 " + DeviceUtils.getModel());
        // Registered before anything else; onDestroy unregisters the same receiver, so the two
        // calls must stay paired.
        register_ForWebActivityReceiver();
        // With isFirstCome false the launch screen starts on top of this activity; with it true
        // the guide fragment opens further down instead, so only one of the two appears.
        if (!SPUtils.isFirstCome(getApplicationContext())) {
            startActivity(new Intent(this, LaunchActivity.class));
        }
        super.onCreate(savedInstanceState);
        mActivity = this;
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);
        mHandler = new MyHandler();
        mTimeoutHandler = new Handler();
        if (SPUtils.isFirstCome(getApplicationContext())) {
            openGuideFragment();
        }
        // Until the agreement is confirmed no WebView is created: openAgreementPage defers
        // initView and the start-up permission request to its dismiss listener, and push
        // registration happens only on the confirmed path here.
        if (!SPUtils.isAgreementConfirmed(getApplicationContext())) {
            openAgreementPage();
        } else {
            UMengPushManager.register(this);
            PushAgent.getInstance(getApplicationContext()).onAppStart();
            initView();
        }
        initAdDialog();
        MapManager.init(getApplicationContext());
        // The flag is stored only after the user once accepted the start-up permission dialog, so
        // later launches go straight to the location request.
        if (SPUtils.getBoolean(this, "is_request_permission")) {
            requestFindLocationPermission();
        }
        // Analytics session settings: normal scenario type, and a 40 second stay in the background
        // still counts as the same session.
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setSessionContinueMillis(40000L);
        try {
            startService(new Intent(getApplicationContext(), BackgroundService.class));
        } catch (Exception e) {
            MyUtils.printException(e, "");
        }
        // A launch from a browser link carries JSON in its jsonstr parameter; its open_url goes
        // through loadIncomingUrl, so links to other hosts pass the tips page first.
        DataFromBrowser dataFromBrowser = getDataFromBrowser();
        if (dataFromBrowser != null) {
            loadIncomingUrl(dataFromBrowser.getOpen_url());
        }
        cleanFaceDetectionPic();
        homeListener();
    }

    /**
     * 初始化AD
     */
    private void initAd() {
        // Ads are fetched only once the WebView shows a web URL; mWebView is null while the
        // agreement is pending or when WebView creation failed.
        if (mWebView != null && TextUtil.isWebUrl(mWebView.getUrl())) {
            loadAd();
        }
    }

    private void loadAd() {
        MyLog.d("(不是通过推送的消息进入，所以进来了)");
        WebUtil.syncCookies();
        // Cookies are synced first so the ad request carries the web session; the request is
        // tagged with this activity.
        OkGo.get(Constant.HOME_AD_URL)
                .tag(WebActivity.this)
                .execute(new JsonCallback<AdModel>() {
                    @Override
                    public void onSuccess(AdModel model, Call call, Response response) {
                        if (model != null) {
                            AdModel.ResultBean result = model.getResult();
                            MyLog.d("Home AD------------->");

                            if (result != null) {
                                MyLog.d("Home AD------------->" + result.toString());
                                String time = SPUtils.getString(getApplicationContext(), "ad_time", "");
                                // The ad is shown only when its updateTime differs from the stored
                                // ad_time string and the activity is still alive, since the
                                // response can arrive after it has started finishing;
                                // getUpdateTime() must not return null here.
                                if (!result.getUpdateTime().equals(time) && mAdDialog != null) {
                                    if (MyUtils.isActivityAlive(mActivity)) {
                                        mAdDialog.showAd(result);
                                    }
                                }
                            }
                        }

                    }
                });
    }

    private void initAdDialog() {
        mAdDialog = new ShowAdDialog(this);
        mAdDialog.setClickAdListener(new ShowAdDialog.ClickAdListener() {
            @Override
            public void onAdClicked(AdModel.ResultBean resultBean) {
                // A click closes the dialog, opens the ad's link in the WebView and stores a true
                // flag using the ad's updateTime as the key.
                mAdDialog.dismiss();

                loadUrl(resultBean.getImgLink());

                SPUtils.putBoolean(getApplicationContext(), resultBean.getUpdateTime(), true);
            }
        });
    }

    private void initView() {

        mLoadingDialog = new LoadingDialog(this);
        mJsAlertDialog = new OnAlertDialog(this);

        try {
            mWebView = new AdvancedWebView(this);
        } catch (Throwable t) {
            // WebView creation fails on devices whose WebView package is missing or broken. Only
            // those three failure texts are tolerated, ending with a toast and a null mWebView;
            // any other Throwable is rethrown.
            if (!Log.getStackTraceString(t).contains("android.content.pm.PackageManager$NameNotFoundException") && !Log.getStackTraceString(t).contains("java.lang.RuntimeException: Cannot load WebView") && !Log.getStackTraceString(t).contains("android.webkit.WebViewFactory$MissingWebViewPackageException")) {
                throw t;
            }

            t.printStackTrace();
            ToastUtil.showSystemToast("WebView不可用");
            return;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // Fills the content area above the bottom tab bar and is added at child index 1 of the
        // content layout; it stays GONE until showPage reveals it after a page finishes.
        params.addRule(RelativeLayout.ABOVE, R.id.rl_rg_root);

        mWebView.setVisibility(View.GONE);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.setLayoutParams(params);
        mRlContent.addView(mWebView, 1);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setCookiesEnabled(true);
        mWebView.setGeolocationEnabled(true);
        mWebSettings = mWebView.getSettings();
        // 给WebView的UserAgent添加标识
        String userAgent = mWebSettings.getUserAgentString();
        // The appended marker tells served pages they run inside this app; setTextZoom(100) keeps
        // the system font size from rescaling pages.
        mWebSettings.setUserAgentString(userAgent + ";yctapp");
        mWebSettings.setTextZoom(100);
        mWebSettings.setJavaScriptEnabled(true);
        mWebView.setUploadableFileTypes("image/*");

        mJavaScriptImp = new WebViewJavaScriptImp(this, mHandler);
        // Page script reaches native code as nativeMethod; the bridge object holds mHandler, so
        // many of its calls come back as the numbered messages in MyHandler.
        mWebView.addJavascriptInterface(mJavaScriptImp, "nativeMethod");
        mWebView.setListener(this, this);
        // Recorded right before the first load so the redirect counter starts from it.
        mStartTime = System.currentTimeMillis();


        startUrl();
    }

    private void startUrl() {
        String remoteNoticeId = getIntent().getStringExtra("noticeId");
        String pushUrl = getIntent().getStringExtra("url");
        MyLog.d("startUrl-noticeId-" + remoteNoticeId);
        MyLog.d("startUrl-url-" + pushUrl);
        // Push extras on the launching intent take priority over the home page. The error page's
        // retry button also calls startUrl, so a retry repeats the push load and its statistics
        // call.
        if (!TextUtil.isBlank(pushUrl) || !TextUtil.isBlank(remoteNoticeId)) {
            loadPushUrl(pushUrl, remoteNoticeId);
        } else {
            loadUrl(Constant.HOME_URL);
        }
    }

    public void loadUrl(String url) {
        // Empty URLs are ignored, and nothing loads before the WebView exists; the native
        // navigations and javascript: calls that go through here share both checks.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        MyLog.d("loadUrl-" + url);
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * 加载从外部传入的链接，非本站链接先经外链提示页面
     */
    private void loadIncomingUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Hosts that TextUtil treats as internal load directly; any other address is stored in
        // ScanManager and the fixed tips page loads in its place.
        if (TextUtil.isInternalHost(url)) {
            loadUrl(url);
            return;
        }
        ScanManager.setQrcodeUrl(url);
        loadUrl("https://pla.medapp.example/mobileapp/apptips/apptips.html");// 外链提示页面
    }

    private void loadPushUrl(String the_push_url, String remoteNoticeId) {
        MyLog.d("loadPushUrl-noticeId-" + remoteNoticeId);
        MyLog.d("loadPushUrl-url-" + the_push_url);
        {
            // An empty or internal push URL gets the auth parameters appended before loading, so
            // even an empty one reaches loadUrl as whatever appendAuthParams returns; external
            // URLs take the tips-page route.
            if (TextUtils.isEmpty(the_push_url) || TextUtil.isInternalHost(the_push_url)) {
                the_push_url = WebUtil.appendAuthParams(the_push_url);
                loadUrl(the_push_url);
            } else {
                loadIncomingUrl(the_push_url);
            }
        }
        // 统计接口调用
        if (!TextUtil.isBlank(remoteNoticeId)) {
            // The notice id is concatenated into the statistics URL as given; both outcomes only
            // show a toast, and the page load above does not wait for the request.
            ToastUtil.showToastWithDuration("noticeId: " + remoteNoticeId + "，调用统计接口", Toast.LENGTH_LONG);
            OkGo.get(Constant.NOTICE_STATISTICS_URL + remoteNoticeId + "&appId=appId123456789&appCode=yctApp")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            MyLog.d("loadPushUrl-onSuccess-");
                            ToastUtil.showToastWithDuration("统计成功！", Toast.LENGTH_LONG);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            MyLog.d("loadPushUrl-onSuccess-");
                            ToastUtil.showToastWithDuration("统计失败！原因：" + e.toString(), Toast.LENGTH_LONG);
                        }
                    });
        }
    }

    @Override
    public void onExternalPageRequest(String url) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mWebView != null) {
            mWebView.onResume();
        }

        MobclickAgent.onResume(this);

        // Coming back to the foreground cancels the delayed process kill scheduled by onStop or
        // the home key listener.
        mHandler.removeMessages(KILL_SELF);

        notifyH5AppState("onResume");
    }

    public AdvancedWebView getmWebView() {
        return mWebView;
    }

    /**
     * 通知H5页面当前APP和页面的状态
     *
     * @param state
     */
    private void notifyH5AppState(String state) {
        // Builds a javascript: call from the stored function name: with name appState and state
        // onPause the WebView runs appState('onPause'). Any failure is ignored.
        if (!TextUtils.isEmpty(appStateCallbackMethod)) {
            try {
                loadUrl("javascript:" + appStateCallbackMethod + "('" + state + "')");
            } catch (Throwable e) {

            }
        }
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the activity and resumed after it, the reverse of onResume.
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();

        MobclickAgent.onPause(this);

        notifyH5AppState("onPause");
    }

    @Override
    protected void onDestroy() {
        // Teardown order: WebView, dialogs, pending work on both handlers, network requests, map
        // and share resources, cookie flush, animators, the bar helper, then the receiver
        // registered in onCreate and the home listener; killSelf runs last unless the environment
        // switcher cleared isKillSelf.
        if (mWebView != null) {
            mWebView.onDestroy();
        }
        super.onDestroy();

        destroy(mLoadingDialog);
        destroy(mJsAlertDialog);
        destroy(mScanDialog);
        destroy(mAdDialog);
        mHandler.removeCallbacksAndMessages(null);
        mTimeoutHandler.removeCallbacksAndMessages(null);
        OkGo.getInstance().cancelAll();

        MapManager.stop();
        UMShareAPI.get(this).release();
        // Flushes cookies to storage before killSelf below can end the process.
        CookieSyncManager.getInstance().sync();

        if (mFirstAnimator != null && mFirstAnimator.isRunning()) {
            mFirstAnimator.cancel();
        }

        if (mSecondAnimator != null && mSecondAnimator.isRunning()) {
            mSecondAnimator.cancel();
        }

        ImmersionBar.with(this).destroy();

        unregisterReceiver(mForWebActivityReceiver);
        if (mHomeListener != null) {
            mHomeListener.stopWatch();
        }

        if (isKillSelf) {
            killSelf();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        MyLog.d("onNewIntent");

        String remoteNoticeId = intent.getStringExtra("noticeId");
        String pushUrl = intent.getStringExtra("url");
        MyLog.d("onNewIntent-noticeId-" + remoteNoticeId);
        MyLog.d("onNewIntent-url-" + pushUrl);
        // A notice id marks a push, which also reports statistics; a bare url extra is treated as
        // an incoming link and passes the host check.
        if (!TextUtils.isEmpty(remoteNoticeId)) {
            loadPushUrl(pushUrl,remoteNoticeId);
        } else if (!TextUtils.isEmpty(pushUrl)) {
            loadIncomingUrl(pushUrl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MyLog.d("requestCode" + requestCode);
        MyLog.d("resultCode" + resultCode);
        // ID-card photo: the saved image is decoded, Base64-encoded and passed to the page as a
        // JPEG data URI after 500 ms. Returning here keeps the generic handlers below from also
        // seeing this result.
        if (requestCode == CameraActivity.REQUEST_CODE && resultCode == CameraActivity.RESULT_CODE) {
            // 获取本地的图片地址
            String imagePath = CameraActivity.getImagePath(data);
            if (!TextUtils.isEmpty(imagePath)) {
                // 获取Bitmap对象
                final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                // 得到base64
                final String base64 = Base64Util.encodeBitmap(bitmap);

                // 延迟500毫秒，否则在ActivityResult中直接执行js失效
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String base64s = "data:image/jpeg;base64," + base64;
                                if (mWebView != null) {
                                    mWebView.loadUrl("javascript:appReturnIDCardBase64Str('" + base64s + "')");
                                }
                            }
                        });
                    }
                }, 500);
            }
            return;
        }

        // Every other result goes to the WebView and then to the share SDK before the request-code
        // checks below.
        if (mWebView != null) {
            mWebView.onActivityResult(requestCode, resultCode, data);
        }

        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        //处理扫描结果
        if (requestCode == 105 && data != null) {
            // The scanner reports result_type 1 with result_string on success and 2 on a decode
            // failure; past the bundle check, every path resets isLocalScan, and the successful
            // ones also reset ScanManager.
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getInt("result_type") == 1) {
                String currentUrl = "";
                if (mWebView != null) {
                    currentUrl = mWebView.getUrl();
                }
                String result = bundle.getString("result_string");
                // The decoded text takes one of four routes: a match for isUnionPayQrUrl becomes a
                // login URL with the stored userId and a back URL, an isBenewitUrl match is
                // rebuilt by buildH5Url, an external address goes to the tips page, and any other
                // internal address just gets the back URL appended.
                if (TextUtil.isUnionPayQrUrl(result)) {// 银联单独处理
                    result = TextUtil.buildQrLoginUrl(
                            result,
                            SPUtils.getString(getApplicationContext(), "userId", ""),
                            isLocalScan ? TextUtil.encodeBackUrl(currentUrl) : ScanManager.getBackUrl()
                    );
                } else if (TextUtil.isBenewitUrl(result)) {
                    result = TextUtil.buildH5Url(result, isLocalScan);
                } else if (!TextUtil.isInternalHost(result)) {// 跳转外链
                    String url = "https://pla.medapp.example/mobileapp/apptips/apptips.html";// 外链提示页面
                    loadUrl(url);
                    ScanManager.setQrcodeUrl(result);
                    ScanManager.reset();
                    isLocalScan = false;
                    return;
                } else {
                    result = TextUtil.appendBackUrl(result, isLocalScan ? TextUtil.encodeBackUrl(currentUrl) : ScanManager.getBackUrl());
                }
                loadUrl(result);
                ScanManager.reset();
            } else if (bundle.getInt("result_type") == 2) {
                ToastUtil.showSystemToast("二维码解析失败！");
            }

            isLocalScan = false;
            return;
        }

        //银联结果处理
        if (requestCode == 10000) {
            // Payment SDK result: success shows a wait dialog for 1.5 seconds and then loads the
            // payment callback page; cancel and any other code only show a toast.
            if (resultCode == YXPayment.CODE_SUCCESS) {
                mLoadingDialog.show();
                mLoadingDialog.setMessage("支付成功，请稍后!");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        loadUrl(WebNativeConstant.getPayCallBackUrl());
                    }
                }, 1500);
            } else if (resultCode == YXPayment.CODE_CANCEL) {
                ToastUtil.showSystemToast("支付取消！");
            } else {
                ToastUtil.showSystemToast("支付失败！");
            }
        }

        // Runs for every request code that gets this far, 10000 included, and reacts to a
        // pay_result extra of success, cancel or fail, ignoring case; any other value, or none,
        // does nothing.
        if (data != null && data.getExtras() != null) {
            String result = data.getExtras().getString("pay_result");
            if (result != null && result.equalsIgnoreCase("success")) {
                mLoadingDialog.show();
                mLoadingDialog.setMessage("支付成功，请稍后!");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        loadUrl(WebNativeConstant.getPayCallBackUrl());
                    }
                }, 1500);
            } else if (result != null && result.equalsIgnoreCase("cancel")) {
                ToastUtil.showSystemToast("支付取消！");
            } else if (result != null && result.equalsIgnoreCase("fail")) {
                ToastUtil.showSystemToast("支付失败！");
            }
        }
        // These codes belong to the settings dialogs opened after a permission was permanently
        // denied; on returning from settings the permission is requested again, and a grant
        // continues the original action.
        if (requestCode == 11002) {
            requestCameraPermission(CAMERA_SCAN_PERMISSION);
        }
        if (requestCode == 11003) {
            requestCameraPermission(CAMERA_SCAN_ID_CARD_PERMISSION);
        }
        if (requestCode == 11005) {
            requestFindLocationPermission();
        }
    }

    // 打开引导页面
    private void openGuideFragment() {
        // Added on top of the content container; clickedOnGuide4 removes it again.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mGuideFragment = GuideFragment.newInstance();
        fragmentTransaction.add(R.id.id_content, mGuideFragment);
        fragmentTransaction.commit();
    }

    // 打开用户协议，同意后再初始化页面
    private void openAgreementPage() {
        new AgreementPopwin().setDismissListener(new OnDismissionListener() {
            @Override
            public void onDismiss() {
                // initView and the start-up permission request run only if the agreement is
                // confirmed when the popup closes; otherwise the activity stays without a WebView.
                if (SPUtils.isAgreementConfirmed(getApplicationContext())) {
                    initView();
                    requestInitPermission();
                }
            }
        }).showIn(this);
    }

    @Override
    public void onBackPressed() {
        // Fragments shown over the page get the back key first; when offline on the error page the
        // app exits, otherwise the shared back chain runs.
        if (!BackHandlerHelper.handleBackPress(this)) {
            if (!DeviceUtil.isNetworkAvailable(this) && isErrorPage) {
                mJavaScriptImp.appExit();
            } else {
                dealBackPress();
            }
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Each start resets per-page state: loading on, old timers cancelled, timeout and error
        // flags off, and tabs disabled until showPage enables them again.
        pageStartLoadCount++;
        MyLog.d("页面开始：" + url);

        showToolBarOnChangeEnv(url);

        checkEnvUrl(url);

        mIsLoading = true;
        mTimeoutHandler.removeCallbacksAndMessages(null);
        isTimeout = false;
        isErrorPage = false;
        setTabEnable(false);

        showProgressView(url);

        // Non-platform pages get the default toolbar colour back, dropping any colour a previous
        // page set through message 40.
        if (!TextUtil.isPlatformUrl(url)) {
            resetToolbarColor();
        }

        // After 5 seconds the full loading view is hidden even if the page is still loading.
        mTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mTvLoading.getVisibility() == View.VISIBLE) {
                    mTvLoading.setVisibility(View.GONE);
                }
            }
        }, 5 * 1000);

        // After 45 seconds without a finish or error the load counts as failed: error page,
        // isTimeout set so a late onPageFinished changes nothing, loading stopped and the progress
        // bar reset.
        mTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showErrorPage();
                isTimeout = true;
                mWebView.stopLoading();
                hideProgressBar();
            }
        }, 45 * 1000);

        // Offline, the progress animation is not started.
        if (!DeviceUtil.isNetworkAvailable(getApplicationContext())) {
            return;
        }

        // isAnimationLoad stays true until hideProgressBar, so repeated starts do not restart the
        // animation. It starts only if showProgressView has already made the bar visible, which on
        // the first launch only happens after a 500 ms delay.
        if (!isAnimationLoad) {
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                isAnimationLoad = true;
                startProgressAnimation();
            }
        }
    }

    private void showProgressView(final String url) {
        // Before the first page finishes, the full loading view is used; afterwards the thin
        // progress bar is used, except for the search page, which keeps the full view. While
        // isFirstCome is true, the choice is made 500 ms later.
        if (SPUtils.isFirstCome(getApplicationContext())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFirstPageLoaded) {
                        if (url.contains(Constant.SEARCH_URL)) { //从首页点击搜索进的页面
                            mTvLoading.setVisibility(View.VISIBLE);
                        } else {
                            mProgressBar.setVisibility(View.VISIBLE);
                            mTvLoading.setVisibility(View.GONE);
                        }

                    } else {
                        mTvLoading.setVisibility(View.VISIBLE);
                    }
                }
            }, 500);
        } else {
            if (isFirstPageLoaded) {
                if (url.contains(Constant.SEARCH_URL)) { //从首页点击搜索进的页面
                    mTvLoading.setVisibility(View.VISIBLE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mTvLoading.setVisibility(View.GONE);
                }
            } else {
                mTvLoading.setVisibility(View.VISIBLE);
            }
        }

    }

    private void setJavaScriptEnabledForBindCardViewPage(boolean isEnabled) {
        // Writes the setting only while enabledJSForBindCardViewPage is false; every caller in
        // this class passes true, so in effect this re-enables JavaScript unless that flag is set.
        if (!enabledJSForBindCardViewPage && mWebSettings != null) {
            mWebSettings.setJavaScriptEnabled(isEnabled);
        }
    }

    @Override
    public void onPageFinished(String url) {

        // The timeout timers are cleared before the isTimeout check, so a page that finishes after
        // the 45 second timeout leaves the error view in place.
        mLoadingDialog.dismiss();
        mIsLoading = false;
        setJavaScriptEnabledForBindCardViewPage(true);
        isPressBack = false;

        // 取消超时Runnable
        mTimeoutHandler.removeCallbacksAndMessages(null);

        if (isTimeout) {
            return;
        }

        // 处理重定向链接（第三方跳转链接）
        if (!TextUtils.isEmpty(url) && url.contains("wifi") && url.contains("PUSH_URL_KEY=")) {
            return;
        }

        // Both progress stages stop and the bar jumps to 100 before showPage hides and resets it.
        if (mFirstAnimator != null && mFirstAnimator.isStarted()) {
            mFirstAnimator.cancel();
        }

        if (mSecondAnimator != null && mSecondAnimator.isStarted()) {
            mSecondAnimator.cancel();
        }

        mProgressBar.setProgress(100);

        if (!isFirstPageLoaded) {
            isFirstPageLoaded = true;
        }

        // 标题栏处理
        MyLog.d("是否显示标题-isShowTitle-0->" + isShowTitle);
        // Title visibility: while no value is stored under the HOME_URL key, auth pages hide the
        // title, and coming from the login page or finishing on the patient edit page or an app
        // URL shows it; otherwise it is always shown. isShowTitle keeps its earlier value when no
        // rule matches, and completion pages hide it in every case.
        if (!SPUtils.contains(BaseApplication.application, Constant.HOME_URL)) {
            if (WebUtil.isAuthPage(url)) {
                isShowTitle = false;
            } else if (mLastUrl.contains("mobileapp/toLogin")) {
                isShowTitle = true;
            } else if (url.contains("mobileapp/patient/toEdit")) {
                isShowTitle = true;
            } else if (TextUtil.isAppUrl(url)) {
                isShowTitle = true;
            }
        } else {
            if (!isShowTitle) {
                isShowTitle = true;
            }
        }
        if (WebUtil.isCompletionPage(url)) {
            isShowTitle = false;
        }
        MyLog.d("是否显示标题-isShowTitle-1->" + isShowTitle);

        showPage(url);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Clearing the timers keeps the 45 second timeout from firing over the error page;
        // resetting isTimeout keeps dealBackPress from reloading instead of going back.
        mIsLoading = false;
        isTimeout = false;
        mTimeoutHandler.removeCallbacksAndMessages(null);
        showErrorPage();
        mLoadingDialog.dismiss();
        hideProgressBar();
    }

    public void showErrorPage() {
        // Hides the whole content area rather than only the WebView; showPage and the retry button
        // undo it.
        isErrorPage = true;
        mRlContent.setVisibility(View.GONE);
        mRlError.setVisibility(View.VISIBLE);
        mTvLoading.setVisibility(View.GONE);
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType,
                                    long contentLength, String contentDisposition, String userAgent) {
        // The boolean from handleDownload picks between the added-to-downloads and the failed
        // toast; the file name is shown as given.
        if (AdvancedWebView.handleDownload(this, url, suggestedFilename)) {
            ToastUtil.showSystemToast("已将\"" + suggestedFilename + "\"添加至下载列表");
        } else {
            ToastUtil.showSystemToast("\"" + suggestedFilename + "\"下载失败");
        }
    }

    private void startProgressAnimation() {
        // Two-stage progress: 0 to 70 over 3 seconds, then 70 to 95 over 25 seconds, both
        // decelerating, so a slow page creeps toward 100 but only onPageFinished sets it. The
        // animators are built once and reused for every page.
        if (mFirstAnimator == null) {
            mFirstAnimator = ObjectAnimator.ofInt(mProgressBar, "progress", 0, 70);
            mFirstAnimator.setDuration(3000);
            mFirstAnimator.setInterpolator(new DecelerateInterpolator());
            mFirstAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    // Progress follows the animated fraction directly: a fraction of 0.5 gives 35.
                    mProgressBar.setProgress((int) ((70) * fraction));
                }
            });
            mFirstAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // cancel() also delivers onAnimationEnd, so checking for exactly 70 lets only
                    // a first stage that ran to completion start the second one.
                    if (mProgressBar.getProgress() == 70) {
                        if (mSecondAnimator == null) {
                            mSecondAnimator = ObjectAnimator.ofInt(mProgressBar, "progress", 70, 95);
                            mSecondAnimator.setDuration(25000);
                            mSecondAnimator.setInterpolator(new DecelerateInterpolator());
                            mSecondAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float fraction = animation.getAnimatedFraction();
                                    // Maps the fraction into the 70 to 95 band: 0.4 gives 70 + 10
                                    // = 80.
                                    mProgressBar.setProgress((int) (70 + (25) * fraction));
                                }
                            });
                        }
                        mSecondAnimator.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        // Every page starts the bar again from 0.
        mProgressBar.setProgress(0);
        mFirstAnimator.start();
    }

    private void setTabEnable(boolean enable) {
        // Tabs are disabled for the length of each load and enabled by showPage; onClick also
        // checks mIsLoading, so a tap cannot start a second load mid-page.
        mHomeTab.setEnabled(enable);
        mMsgTab.setEnabled(enable);
        mMineTab.setEnabled(enable);
        mMallTab.setEnabled(enable);
        mBaikeTab.setEnabled(enable);
    }

    // 关闭引导页面
    public void clickedOnGuide4() {
        // Leaves fullscreen, removes the guide fragment and, if the first page has already
        // finished, asks for an ad; showPage does not request ads while isFirstCome is true.
        fitScreen();
        if (mGuideFragment != null) {
            getSupportFragmentManager().beginTransaction().
                    remove(mGuideFragment).commit();
        }

        if (isFirstPageLoaded) { //第一次加载完成
            initAd();
        }
    }

    // 打开人脸识别Fragment
    public void openFaceDetectionFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever is in the overlay container, the guide included; the protocol
        // fragment below is added on top instead.
        fragmentTransaction.replace(R.id.id_content, FaceDetectionFragment.newInstance());
        fragmentTransaction.commit();
    }

    // 打开前一个人脸识别Fragment
    public void openPreviousFaceDetectionFragment(String previousHomeUrl, String flowType) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.id_content, PreviousFaceDetectionFragment.newInstance(previousHomeUrl, flowType));
        fragmentTransaction.commit();
    }

    // 打开人脸识别协议Fragment
    public void openFaceDetectionProtocolFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.id_content, FaceDetectionProtocolFragment.newInstance());
        fragmentTransaction.commit();
    }

    @OnClick({R.id.rl_search, R.id.change_env, R.id.share_btn, R.id.rg_scan, R.id.mall_tab, R.id.msg_tab, R.id.mine_tab, R.id.home_tab, R.id.scan, R.id.back, R.id.baike_tab, R.id.home_name, R.id.rl_error, R.id.rl_setting})
    public void onClick(final View view) {
        // A tab tap loads only if that tab is not already current and no page is loading; the
        // message and mine tabs send appId, appCode, the stored userId and the login account
        // cookie as query parameters.
        switch (view.getId()) {
            case R.id.back:
                dealBackPress();
                break;
            case R.id.change_env:
                isKillSelf = false;
                startActivity(new Intent(WebActivity.this, ChangeEnvironmentActivity.class));
                break;
            case R.id.mall_tab:
                if (!isCurrentTab(4) && !mIsLoading) {
                    mCurrentTab = 4;
                    loadUrl(WebNativeConstant.getMallUrl());
                }
                break;
            case R.id.msg_tab:
                setJavaScriptEnabledForBindCardViewPage(true);
                if (!isCurrentTab(2) && !mIsLoading) {
                    mCurrentTab = 2;
                    loadUrl(Constant.MSG_CENTER_URL +
                            "?appId=appId123456789&appCode=yctApp" +
                            "&userId=" + SPUtils.getString(BaseApplication.application, "userId", "") +
                            "&account=" + SPUtils.getCookieValue("cookiesLoginAccount", Constant.HOME_URL)
                    );
                }
                break;
            case R.id.home_tab:
                setJavaScriptEnabledForBindCardViewPage(true);
                if (!isCurrentTab(1) && !mIsLoading) {
                    toHomePage();
                }
                break;
            case R.id.mine_tab:
                setJavaScriptEnabledForBindCardViewPage(true);
                if (!isCurrentTab(3) && !mIsLoading) {
                    mCurrentTab = 3;
                    loadUrl(Constant.MINE_URL +
                            "?appId=appId123456789&appCode=yctApp" +
                            "&userId=" + SPUtils.getString(BaseApplication.application, "userId", "") +
                            "&account=" + SPUtils.getCookieValue("cookiesLoginAccount", Constant.HOME_URL)
                    );
                }
                break;
            case R.id.rg_scan:
                // The scan menu dialog is built once; its payment-code and bank-card items call
                // page functions with the encoded current URL as the return address, and its scan
                // item starts a native scan.
                if (mScanDialog == null) {
                    mScanDialog = new ScanDialog(this);
                    mScanDialog.setItemClickListener(new ScanDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(int viewId) {
                            switch (viewId) {
                                case R.id.dg_fkm:
                                    mWebView.loadUrl("javascript:scanCommon.paymentCode('" + TextUtil.encodeBackUrl(mWebView.getUrl()) + "')");
                                    mScanDialog.dismiss();
                                    break;
                                case R.id.dg_yhk:
                                    mWebView.loadUrl("javascript:scanCommon.myBankCard('" + TextUtil.encodeBackUrl(mWebView.getUrl()) + "')");
                                    mScanDialog.dismiss();
                                    break;
                                case R.id.dg_scan:
                                    isLocalScan = true;
                                    scanQRCode();
                                    mScanDialog.dismiss();
                                    break;
                                case R.id.dg_close:
                                    mScanDialog.dismiss();
                                    break;
                            }
                        }
                    });
                }
                mScanDialog.show();
                break;
            case R.id.scan:
                isLocalScan = true;
                scanQRCode();
                break;
            case R.id.home_name:
                setJavaScriptEnabledForBindCardViewPage(true);
                // Offline on the error page the home button only shows a toast; otherwise it loads
                // home, hides the error view and checks the home tab.
                if (isErrorPage && !DeviceUtil.isNetworkAvailable(this)) {
                    ToastUtil.showSystemToast(BaseApplication.application.getResources().getText(R.string.toast_network_disable).toString());
                    return;
                }
                loadUrl(Constant.HOME_URL);
                mRlError.setVisibility(View.GONE);
                mHomeTab.setChecked(true); //切换到首页
                break;
            case R.id.rl_error:
                // Retry needs a network; it then clears the error state and reruns startUrl.
                if (!DeviceUtil.isNetworkAvailable(BaseApplication.application)) {
                    ToastUtil.showSystemToast("出错了，请检查网络！");
                    return;
                }
                mRlError.setVisibility(View.GONE);
                isErrorPage = false;
                startUrl();
                break;
            case R.id.rl_setting:
                // SETTING_URL is joined to its parameters with &, so it must already contain a
                // query string.
                loadUrl(Constant.SETTING_URL + "&account=" + SPUtils.getCookieValue("cookiesLoginAccount", Constant.HOME_URL) +
                        "&userId=" + SPUtils.getString(getApplicationContext(), "userId", ""));
                break;
            case R.id.share_btn:
                // Calls back into the page using the function name the bridge stored; with none
                // stored the tap does nothing.
                String jsMethodName = mJavaScriptImp.getShowShareButtonCallBackMethod();
                if (!TextUtils.isEmpty(jsMethodName)) {
                    loadUrl("javascript:" + jsMethodName + "()");
                }
                break;
            case R.id.rl_search:
                loadUrl(Constant.SEARCH_URL);
                mJavaScriptImp.appStatisticalClick("首页搜索");
                break;
        }
    }

    private void register_ForWebActivityReceiver() {
        // Listens for broadcasts with the sun309_healthy_yct action; their four extras drive
        // readyForWebActivity.
        mForWebActivityReceiver = new ForWebActivityReceiver();
        IntentFilter filter = new IntentFilter("sun309_healthy_yct");
        registerReceiver(mForWebActivityReceiver, filter);
    }

    private class ForWebActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean showedAd = intent.getBooleanExtra("showedAd", false);
            String jumpUrl = intent.getStringExtra("jumpUrl");
            boolean clickedSkip = intent.getBooleanExtra("clickedSkip", false);
            boolean clickedAd = intent.getBooleanExtra("clickedAd", false);

            // 启动页结束后显示本页并处理跳转逻辑
            readyForWebActivity(showedAd, jumpUrl, clickedSkip, clickedAd);
        }
    }

    private void readyForWebActivity(boolean showedAd, String jumpUrl, boolean clickedSkip, boolean clickedAd) {

        // Without a shown ad the jumpUrl is dropped, so only an ad launch can open a link here.
        if (!showedAd) {
            jumpUrl = null;
        }

        if (onProgressChanged_Progress >= 80) { // 页面已基本显示，不再显示loading视图
            mProgressBar.setVisibility(View.GONE);
            mTvLoading.setVisibility(View.GONE);
        }

        // Leaves fullscreen so the status bar shows again in the toolbar colour.
        fitScreen();

        // No ad: the overlap view covers the page for 1.5 seconds and fades out over 300 ms. Only
        // once it is gone does the environment tip run and, after the first page finished and
        // outside the first launch, the ad check.
        if (!showedAd) {
            v_overlap.setVisibility(View.VISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v_overlap.setOnGoneListener(new OverlapView.OnGoneListener() {
                        @Override
                        public void onGone() {
                            showEnvTip();
                            if (isFirstPageLoaded) { //第一次加载完成
                                if (!SPUtils.isFirstCome(getApplicationContext())) {
                                    initAd();
                                }
                            }
                        }
                    });
                    v_overlap.fadeOut(300);
                }
            }, 1500);
        } else {
            // Ad shown: the tip waits LaunchActivity.countdown seconds, e.g. 3 gives 3000 ms, or
            // shows at once when the countdown is 0 or less.
            if (LaunchActivity.countdown <= 0) {
                showEnvTip();
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showEnvTip();
                    }
                }, LaunchActivity.countdown * 1000);
            }
            v_overlap.setVisibility(View.GONE);
        }

        // The ad's link goes through the same host check as any incoming URL.
        if (!TextUtils.isEmpty(jumpUrl)) {
            loadIncomingUrl(jumpUrl);
        }

        if (clickedSkip) {
            MyLog.d("广告神策统计 跳过");
        }
        if (clickedAd) {
            MyLog.d("广告神策统计 点击");
        }
    }

    private void fitScreen() {
        // Clears fullscreen, forces non-fullscreen, then shows the status bar coloured like the
        // toolbar; the cast needs the toolbar background to be a ColorDrawable.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        ImmersionBar.with(this)
                .statusBarView(status_bar_view)
                .keyboardEnable(true)
                .statusBarColorInt(((ColorDrawable) mToolbar.getBackground()).getColor())
                .hideBar(BarHide.FLAG_SHOW_BAR) // 显示状态栏
                .init();
    }

    private void dealBackPress() {
        // Shared by the system back key, the toolbar back button and bridge message 25. The rules
        // below run in order and the first match returns, so moving a rule changes which pages
        // reach it.
        setJavaScriptEnabledForBindCardViewPage(true);
        isPressBack = true;
        // A WebView without a URL just goes home.
        if (TextUtils.isEmpty(mWebView.getUrl())) {
            toHomePage();
            return;
        }

        // 处理H5返回逻辑
        if (h5SetGoBack()) {
            // A back target set by the page is followed once: both bridge fields are cleared after
            // use.
            mJavaScriptImp.appGoBack_backToData = false;
            mJavaScriptImp.appGoBack_data = null;
            return;
        }

        // 购物车界面返回,直接返回首页
        if (TextUtil.isShopUrl(mWebView.getUrl())) {
            toHomePage();
            return;
        }

        // 处理一网通返回逻辑
        if (dealYiWangTongRedirect()) return;

        // 处理易招钱包返回逻辑
        if (dealYiZhaoQianBaoRedirect()) return;

        // 处理易招钱包绑卡返回逻辑
        if (dealYiZhaoQianBaoBindCardRedirect()) return;

        // 返回到我的页面
        if (TextUtil.isBankCardScanUrl(mWebView.getUrl())) {
            // Card-scan pages return to the mine page with the same query parameters the mine tab
            // sends.
            loadUrl(Constant.MINE_URL +
                    "?appId=appId123456789&appCode=yctApp" +
                    "&userId=" + SPUtils.getString(BaseApplication.application, "userId", "") +
                    "&account=" + SPUtils.getCookieValue("cookiesLoginAccount", Constant.HOME_URL));
            return;
        }

        // The profile-completion and password-change-success pages both return home instead of to
        // the form behind them.
        if (mWebView.getUrl().contains("mobileapp/appUser/toInformationComplete")) {
            toHomePage();
            return;
        }

        if (mWebView.getUrl().contains("mobileapp/regUser/toEditPsSuccess")) {
            toHomePage();
            return;
        }

        // 支付页面返回到支付集合页
        if (dealUnionRedirect()) return;
        if (dealCCBPageBack()) return;

        // 从首页返回需直接退出APP
        if (!isFirstPageLoaded || TextUtil.isAppUrl(mWebView.getUrl()) || WebNativeConstant.isMallUrl(mWebView.getUrl())) {
            // Also exits when no page has finished yet or when on the mall page.
            mJavaScriptImp.appExit();
            return;
        }

        // Offline on the error page, back only shows that the network is down.
        if (!DeviceUtil.isNetworkAvailable(this) && isErrorPage) {
            ToastUtil.showSystemToast(getString(R.string.toast_network_disable));
            return;
        }

        // 如果请求超时:重新加载此页面
        if (isTimeout) {
            mRlError.setVisibility(View.GONE);
            mWebView.reload();
            return;
        }

        // 正在加载时，返回键只停止加载
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mWebView.stopLoading();
            return;
        }

        // On a normal error page, back hides it and steps one entry back.
        if (isErrorPage) {
            mRlError.setVisibility(View.GONE);
            mWebView.goBack();
            return;
        }

        // 登录页面的处理逻辑
        if (WebUtil.isLoginRedirect(mWebView)) {
            loadUrl(Constant.HOME_URL);
            return;
        }

        // 根据注册流程的顺序,我们需要处理返回逻辑
        if (isBackRegister()) {
            // When the patient edit page has no patient list behind it, back opens the mine page
            // and marks tab 3.
            mCurrentTab = 3;
            loadUrl(Constant.MINE_URL +
                    "?appId=appId123456789&appCode=yctApp" +
                    "&userId=" + SPUtils.getString(BaseApplication.application, "userId", ""));
            return;
        }

        if (!isDealBackH5) {
            // Native history back, except when the logged-in user is on the login page: then three
            // entries are skipped at once, and home loads if that throws. With no history left the
            // app exits. With isDealBackH5 set the page's backPage() handles the step, and
            // onConsoleMessage steps in if it is undefined.
            if (mWebView.canGoBack()) {
                if (WebUtil.isLoggedInOnLoginPage(mWebView)) {
                    try {
                        mWebView.goBackOrForward(-3);
                    } catch (Exception e) {
                        loadUrl(Constant.HOME_URL);
                    }
                } else {
                    mWebView.goBack();
                }
            } else {
                this.mJavaScriptImp.appExit();
            }
        } else {
            mWebView.loadUrl("javascript:backPage()");
        }
    }

    /**
     * 处理一网通返回逻辑：回退到收银台页面
     *
     * @return
     */
    private boolean dealYiWangTongRedirect() {
        // On either bank-card page, counts history entries from the current one backwards until
        // the cashier-center entry, then jumps back that many. Example: history A, cashier, X, Y
        // with Y current counts Y = 1 and X = 2, the cashier entry stops the loop, and
        // goBackOrForward(-2) lands on the cashier page.
        if (mWebView.getUrl().contains("cmbchina.com/mobilehtml/DebitCard/M_NetPay/OneNetRegister/NP_BindCard.aspx")
                || mWebView.getUrl().contains("cmbchina.com/EUserPayOS/BaseHttp.dll")) {
            WebBackForwardList webBackForwardList = mWebView.copyBackForwardList(); //获取当前WebView的历史记录列表
            int currentIndex = webBackForwardList.getCurrentIndex(); //当前项目在历史记录中的下标
            int size = webBackForwardList.getSize(); //当前历史记录的大小

            int pageNumber = 0;
            for (int i = 0; i < size; i++) {
                WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(currentIndex - i);
                if (webHistoryItem != null) {
                    String url = "" + webHistoryItem.getUrl();
                    if (url.contains("cashiertest.payco.example/trade/cashierCenter")) {
                        break;
                    }
                    pageNumber++;
                }
            }

            if (pageNumber > 0) {
                mWebView.goBackOrForward(-pageNumber);
                return true;
            }
        }
        return false;
    }

    /**
     * 处理易招钱包返回逻辑：回退到首页或个人中心
     *
     * @return
     */
    private boolean dealYiZhaoQianBaoRedirect() {
        // Wallet entry page: the same backward count, stopping at the home page or the person
        // page, and a jump back by that count.
        if (mWebView.getUrl().contains("INocardAcc/Wallet/AM_WalletEntry.aspx")) {
            WebBackForwardList webBackForwardList = mWebView.copyBackForwardList(); //获取当前WebView的历史记录列表
            int currentIndex = webBackForwardList.getCurrentIndex(); //当前项目在历史记录中的下标
            int size = webBackForwardList.getSize(); //当前历史记录的大小

            int pageNumber = 0;
            for (int i = 0; i < size; i++) {
                WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(currentIndex - i);
                if (webHistoryItem != null) {
                    String url = "" + webHistoryItem.getUrl();
                    if (url.contains("mobileapp/toHomePage")
                            || url.contains("mobileapp/appUser/toPerson")) {
                        break;
                    }
                    pageNumber++;
                }
            }

            if (pageNumber > 0) {
                mWebView.goBackOrForward(-pageNumber);
                return true;
            }

        }
        return false;
    }

    /**
     * 处理易招钱包绑卡返回逻辑
     *
     * @return
     */
    private boolean dealYiZhaoQianBaoBindCardRedirect() {
        // pageNumber counts every entry walked, pageNumber4 only those before the bindCardView
        // entry, so pageNumber4 < pageNumber exactly when that entry was found. Example:
        // bindCardView, P, current Q gives pageNumber 3 and pageNumber4 2, so a jump of 2 lands on
        // bindCardView. Without a match every branch fails and the back chain continues.
        if (mWebView.getUrl().contains("mobile/zh_CN/authPayIndex.action")) {
            WebBackForwardList webBackForwardList = mWebView.copyBackForwardList(); //获取当前WebView的历史记录列表
            int currentIndex = webBackForwardList.getCurrentIndex(); //当前项目在历史记录中的下标
            int size = webBackForwardList.getSize(); //当前历史记录的大小

            int pageNumber = 0;
            int pageNumber2 = 0;
            int pageNumber3 = 0;
            int pageNumber4 = 0;
            for (int i = 0; i < size; i++) {
                WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(currentIndex - i);
                if (webHistoryItem != null) {
                    String url = "" + webHistoryItem.getUrl();
                    pageNumber++;
                    if (!url.contains("mobileapp/cmbwallet/lastOneStepView")) {
                        pageNumber2++;
                    }
                    if (!url.contains("mobileapp/bankcard/myBankCardByScan")) {
                        pageNumber3++;
                    }
                    if (url.contains("mobileapp/cmbwallet/bindCardView")) {
                        break;
                    }
                    pageNumber4++;
                }
            }
            if (pageNumber4 > 0 && pageNumber4 < pageNumber) {
                mWebView.goBackOrForward(-pageNumber4);
                return true;
            } else if (pageNumber2 > 0 && pageNumber4 < pageNumber) {
                mWebView.goBackOrForward(-pageNumber2);
                return true;
            } else if (pageNumber3 > 0 && pageNumber4 < pageNumber) {
                mWebView.goBackOrForward(-pageNumber3);
                return true;
            }
        }
        return false;
    }


    /**
     * 处理H5返回逻辑
     *
     * @return
     */
    private boolean h5SetGoBack() {
        // The page stores its back target through the bridge in appGoBack_data; an empty value
        // also clears appGoBack_backToData and lets the chain continue.
        if (TextUtils.isEmpty(mJavaScriptImp.appGoBack_data)) {
            mJavaScriptImp.appGoBack_backToData = false;
            return false;
        }
        if (!mJavaScriptImp.appGoBack_backToData) { // 跳到对应的Url或按步数返回
            // Jump mode: a URL loads directly; a number is a step count, with positive values
            // turned backwards, so "2" goes back two entries and "-3" stays -3. Any other text
            // falls through.
            if (RegexUtils.isURL(mJavaScriptImp.appGoBack_data)) {
                loadUrl(mJavaScriptImp.appGoBack_data);
                return true;
            } else if (MyUtils.isNumeric(mJavaScriptImp.appGoBack_data)) {
                int goToPageIndex = Integer.parseInt(mJavaScriptImp.appGoBack_data);
                if (goToPageIndex > 0) {
                    goToPageIndex = -goToPageIndex;
                }
                mWebView.goBackOrForward(goToPageIndex);
                return true;
            } else {
                return false;
            }
        } else { // 在历史记录中回退到指定页面
            // Search mode: walks history back from the current entry to the first one containing
            // the URL and goes back that many; if the current page itself matches, the count is 0
            // and the chain continues.
            if (RegexUtils.isURL(mJavaScriptImp.appGoBack_data)) {
                WebBackForwardList webBackForwardList = mWebView.copyBackForwardList(); //获取当前WebView的历史记录列表
                int currentIndex = webBackForwardList.getCurrentIndex(); //当前项目在历史记录中的下标
                int size = webBackForwardList.getSize(); //当前历史记录的大小

                int pageNumber = 0;
                for (int i = 0; i < size; i++) {
                    WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(currentIndex - i);
                    if (webHistoryItem != null) {
                        String url = "" + webHistoryItem.getUrl();
                        if (url.contains(mJavaScriptImp.appGoBack_data)) {
                            break;
                        }
                        pageNumber++;
                    }
                }
                if (pageNumber > 0) {
                    mWebView.goBackOrForward(-pageNumber);
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 处理支付页面返回逻辑
     *
     * @return
     */
    private boolean dealUnionRedirect() {
        // On a cashier page, searches history from the previous entry backwards for the payment
        // list page and loads it fresh instead of going back, adding unionBcUserId with the stored
        // userId when missing (list becomes list?unionBcUserId=42 for userId 42). onConsoleMessage
        // calls it too.
        if (TextUtil.isCashierUrl(mWebView.getUrl())) {
            WebBackForwardList webBackForwardList = mWebView.copyBackForwardList(); //获取当前WebView的历史记录列表
            int currentIndex = webBackForwardList.getCurrentIndex(); //当前项目在历史记录中的下标
            int size = webBackForwardList.getSize(); //当前历史记录的大小

            for (int i = 1; i < size; i++) {
                WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(currentIndex - i);
                if (webHistoryItem != null) {
                    String url = "" + webHistoryItem.getUrl();
                    if (url.contains(Constant.UNION_PAY_LIST_URL)) {
                        if (!url.contains("unionBcUserId=")) {
                            loadUrl(url + "?unionBcUserId=" + SPUtils.getString(getApplicationContext(), "userId", ""));
                        } else {
                            loadUrl(url);
                        }
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    private boolean isCurrentTab(int tabIndex) {
        return tabIndex == mCurrentTab;
    }

    /**
     * 跳转首页
     */
    private void toHomePage() {
        // Marks tab 1 and loads home with userId and account joined by &, so HOME_URL must already
        // carry a query string.
        mCurrentTab = 1;
        loadUrl(Constant.HOME_URL +
                "&userId=" + SPUtils.getString(BaseApplication.application, "userId", "") +
                "&account=" + SPUtils.getCookieValue("cookiesLoginAccount", Constant.HOME_URL)
        );
    }

    public void openCMBApp(String orderNum){
        // Opens the installed banking app for an order number, with a 3 second lock through
        // openingCMBApp, so a second call inside that window only shows a toast. Without the app a
        // toast shows and the bank's mobile web page loads one second later.
        if (!CMBAppUtils.isCmbInstalled()) {
            openingCMBApp = false;
            // 没安装APP
            ToastUtil.showSystemToast("未安装招商银行APP");
            mHandler.postDelayed(new Runnable() { // 延迟1秒加载招行H5页面
                @Override
                public void run() {
                    loadUrl("https://m.cmbchina.com/app2/index.html");
                }
            }, 1000);
            return;
        }
        if (openingCMBApp) {
            ToastUtil.showSingleToast("正在启动招商银行APP，请稍后...");
            return;
        }
        openingCMBApp = true;
        // 打开招商app
        CMBAppUtils.openCmbApp(orderNum);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openingCMBApp = false;
            }
        }, 3 * 1000); // 3秒后才允许再次启动
    }
    private boolean openingCMBApp = false;
    /**
     * Message id of the delayed process kill; onResume removes it, while onStop and the home key
     * listener schedule it.
     */
    private final int KILL_SELF = 999751;

    /**
     * 扫描二维码事件
     */
    private void scanQRCode() {
        // Records the click for statistics, then asks for camera permission; the grant callback
        // opens the scanner with request code 105.
        mJavaScriptImp.appStatisticalClick("扫码");
        requestCameraPermission(CAMERA_SCAN_PERMISSION);
    }

    /**
     * 释放Dialog(Loading，弹窗，对话框)
     *
     * @param dialog
     */
    private void destroy(Dialog dialog) {
        // Only dismisses a dialog that exists and is showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    /**
     * 加载之后隐藏进度
     */
    private void hideProgressBar() {
        if (mFirstAnimator != null && mFirstAnimator.isStarted()) {
            mFirstAnimator.cancel();
        }

        if (mSecondAnimator != null && mSecondAnimator.isStarted()) {
            mSecondAnimator.cancel();
        }

        mProgressBar.setVisibility(View.GONE);
        // Resetting isAnimationLoad lets the next onPageStarted run the progress animation again.
        isAnimationLoad = false;
        mProgressBar.setProgress(0);
    }

    /**
     * 重置底部选中状态
     */
    private void resetCheckTab() {
        // Captures the URL now and, 500 ms later, checks the tab whose URL it contains, testing
        // home, messages and mine in that order.
        final String url = mWebView.getUrl();
        if (TextUtil.isBlank(url)) return;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (url.contains(Constant.HOME_PAGE_PATH)) {
                    mHomeTab.setChecked(true);
                    mCurrentTab = 1;
                } else if (url.contains(Constant.MSG_CENTER_URL)) {
                    mMsgTab.setChecked(true);
                    mCurrentTab = 2;
                } else if (url.contains(Constant.MINE_URL)) {
                    mMineTab.setChecked(true);
                    mCurrentTab = 3;
                }
            }
        }, 500);
    }

    /**
     * 编辑就诊人页面返回时，历史记录中没有就诊人列表则需要单独处理
     *
     * @return
     */
    private boolean isBackRegister() {
        // True only on the patient edit page when no patient list entry is found anywhere behind
        // it, starting one entry back; dealBackPress then loads the mine page instead of going
        // back.
        if (mWebView.getUrl().contains("mobileapp/patient/toEdit")) {
            WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
            int currentIndex = webBackForwardList.getCurrentIndex();
            int size = webBackForwardList.getSize();
            for (int i = 1; i < size; i++) {
                WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(currentIndex - i);
                if (webHistoryItem != null) {
                    String url = "" + webHistoryItem.getUrl();
                    MyLog.d("url ---" + url);
                    if (url.contains("mobileapp/patient/findListByUser")) {
                        return false;
                    }
                }
            }

            return true;
        }
        return false;
    }

    /**
     * 处理CCB页面返回逻辑
     *
     * @return
     */
    private boolean dealCCBPageBack() {
        // Counts every history entry, not only the ones behind the current page, that passes the
        // bank pay URL test, starting from 1; two matches give num 3 and a jump back of three
        // entries.
        if (TextUtil.isCcbPayUrl(mWebView.getUrl())) {
            WebBackForwardList webBackForwardList = mWebView.copyBackForwardList(); //获取当前WebView的历史记录列表
            int size = webBackForwardList.getSize(); //当前历史记录的大小
            int num = 1;

            for (int i = 0; i < size; i++) {
                if (TextUtil.isCcbPayUrl(webBackForwardList.getItemAtIndex(i).getUrl())) {
                    num += 1;
                }
            }
            if (num > 1) {
                mWebView.goBackOrForward(-num);
                return true;
            }
        }
        return false;
    }

    /**
     * Set at each back press and cleared when a page finishes.
     */
    private boolean isPressBack;
    private void showPage(String url) {
        // Applies a finished page to the native views: tab selection, title, toolbar buttons, tab
        // bar, toolbar visibility, loading views, ads and the share button. The decisions read
        // mLastUrl, updated here, and flags set by the bridge.
        MyLog.d("onPageFinishedUrl " + url);
        if (!TextUtils.isEmpty(url) && url.contains("mobileapp/msgcenter")) {
            mMsgTab.setChecked(true);
            mCurrentTab = 2;
        }

        String title = mWebView.getTitle();
        // Page titles containing any of the three listed words are replaced by the fixed title
        // text.
        if (!TextUtils.isEmpty(title) && (title.contains("yct") || title.contains("Tomcat") || title.contains("Bad Gate"))) {
            mTitle.setText("医城通");
        } else {
            mTitle.setText(mWebView.getTitle());
        }

        mLastUrl = url;

        mSearch.setVisibility(TextUtil.isHomeUrl(mLastUrl) ? View.VISIBLE : View.GONE);
        mScan.setVisibility(TextUtil.isHomeUrl(mLastUrl) ? View.VISIBLE : View.GONE);
        mTitle.setVisibility(!TextUtil.isHomeUrl(mLastUrl) ? View.VISIBLE : View.GONE);

        // Inner pages hide the tab bar and show the back and home buttons; tab and mall pages show
        // the tab bar and clear isDealBackH5 and forceHideToolbar, so flags a page sets last until
        // the next tab page.
        if (!TextUtil.isAppUrl(mLastUrl) && !WebNativeConstant.isMallUrl(mLastUrl)) {
            change_env.setVisibility(View.GONE);
            mLlRgRoot.setVisibility(View.GONE);
            mHomeName.setVisibility(View.VISIBLE);
            mBack.setVisibility(View.VISIBLE);
            mScan.setVisibility(View.GONE);

            if (mRlSetting.getVisibility() == View.VISIBLE) {
                mRlSetting.setVisibility(View.GONE);
            }
        } else {
            isDealBackH5 = false;
            forceHideToolbar = false;
            mLlRgRoot.setVisibility(View.VISIBLE);
            mHomeName.setVisibility(View.GONE);
            mBack.setVisibility(View.GONE);
            mRlSetting.setVisibility(mLastUrl.contains(Constant.MINE_URL) ? View.VISIBLE : View.GONE);
            resetToolbarColor();

            if (WebNativeConstant.isMallUrl(mLastUrl)) {
                mMallTab.setChecked(true);
                mCurrentTab = 4;
            }

            showEnvViews();
            isPushShare = false;
        }

        if (mLastUrl.contains("mobileapp/register/choose/chooseDoctorTime")
                || mLastUrl.contains("mobileapp/register/choose/chooseDoctor")
                || mLastUrl.contains("mobileapp/toLogin")) {
            resetToolbarColor();
        }

        // forceHideToolbar overrides isShowTitle; the toolbar appears one second late when the
        // WebView is on the information-complete page while the finished URL is the home page.
        if (forceHideToolbar) {
            mToolbar.setVisibility(View.GONE);
        } else {
            if (isShowTitle) {
                if (!TextUtils.isEmpty(mWebView.getUrl()) && mWebView.getUrl().contains("mobileapp/appUser/toInformationComplete") && mLastUrl.contains("mobileapp/toHomePage")) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mToolbar.setVisibility(View.VISIBLE);
                        }
                    }, 1000);
                } else {
                    mToolbar.setVisibility(View.VISIBLE);
                }
            } else {
                mToolbar.setVisibility(View.GONE);
            }
        }

        mTvLoading.setVisibility(View.GONE);

        // 隐藏顶部加载框
        hideProgressBar();

        mRlError.setVisibility(View.GONE);

        mRlContent.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.VISIBLE);
        // Once message 39 sets isForceUpdate, the tabs stay disabled for good.
        if (!isForceUpdate) {
            setTabEnable(true);
        }

        // After the first launch, each finished page triggers the ad check unless the overlap view
        // still covers the page; readyForWebActivity runs it when that view fades.
        if (!SPUtils.isFirstCome(getApplicationContext())) {
            if (isFirstPageLoaded) { //第一次加载完成
                if (v_overlap.getVisibility() != View.VISIBLE) {
                    initAd();
                }
            }
        }

        // The share button is hidden on all other hosts; only bridge message 3345 shows it.
        if (!(mLastUrl.contains("cms.medapp.example") || mLastUrl.contains("ngrok.io"))) {
            if (share_btn != null) {
                share_btn.setVisibility(View.GONE);
            }
        }

        showToolBarOnChangeEnv(mLastUrl);
    }

    private void showToolBarOnChangeEnv(final String url) {
        // Only with showChangeEnv: 500 ms later, on the home page but not the login page, shows
        // the toolbar with the environment button and without the back button.
        if (showChangeEnv) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //显示切换环境界面
                    if (!TextUtils.isEmpty(url) && url.contains("mobileapp/toHomePage") && !url.contains("mobileapp/toLogin")) {
                        mToolbar.setVisibility(View.VISIBLE);
                        mBack.setVisibility(View.GONE);
                        change_env.setVisibility(View.VISIBLE);
                    }
                }
            }, 500);
        }
    }

    private void resetToolbarColor() {
        // Restores the resource colour on the toolbar and repaints the status bar from it.
        isKeepOriginColor = true;
        mToolbar.setBackgroundColor(getResources().getColor(R.color.gd_end_color));
        ImmersionBar.with(this)
                .statusBarColorInt(((ColorDrawable) mToolbar.getBackground()).getColor())
                .init();
    }

    /**
     * 显示环境Tip
     */
    private void showEnvTip() {
        // Runs at most once per activity: the flag is cleared before the checks, so an early
        // return also uses up the one chance. The label depends on BASE_URL and the analytics URL
        // matching a known pair; any other combination is reported as custom.
        if (firstLoadAfterActivityCreated) {
            firstLoadAfterActivityCreated = false;
            if (change_env == null || mLlRgRoot == null) {
                return;
            }
            if (!showChangeEnv) {
                return;
            }
            String tip = "当前为【自定义】环境\n" + BaseApplication.BASE_URL;
            if (BaseApplication.BASE_URL.equals("https://test.medapp.example")
                    && BaseApplication.sensorUrl.equals("https://analytics.payco.example:8106/sa?project=default")) {
                tip = "当前为【测试】环境\n" + BaseApplication.BASE_URL;
            }
            if (BaseApplication.BASE_URL.equals("https://pla.medapp.example")
                    && BaseApplication.sensorUrl.equals("https://analytics.payco.example:8106/sa?project=production")) {
                tip = "当前为【生产】环境\n" + BaseApplication.BASE_URL;
            }
            try {
                ToastUtils.show(tip);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Dialog提示等待框
     *
     * @param cancellable 是否可取消
     * @param msg         提示内容
     */
    protected void showWaitingDialog(boolean cancellable, String msg) {
        // Reuses one WaitingDialog; if it is still added it is removed first, because showing a
        // DialogFragment that is already added throws.
        if (waitingDialog != null) {
            waitingDialog.setMessage(msg);
            MyLog.d("打开等待框");
            if (waitingDialog.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .remove(waitingDialog)
                        .commit();
            }
            waitingDialog.setCancelable(cancellable);
            waitingDialog.show(getSupportFragmentManager(), "waitingDialog");
        } else {
            MyLog.d("打开等待框");
            waitingDialog = new WaitingDialog();
            waitingDialog.setMessage(msg);
            waitingDialog.setCancelable(cancellable);
            waitingDialog.show(getSupportFragmentManager(), "waitingDialog");
        }
    }

    /**
     * 关闭等待框
     */
    protected void dismissWaitingDialog() {
        try {
            if (waitingDialog != null) {
                MyLog.d("关闭等待框");
                waitingDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }


    // 解析浏览器打开本应用带进来的数据，对方传的数据格式，是json格式
    private DataFromBrowser getDataFromBrowser() {
        Intent intent = getIntent();
        // Only VIEW intents with data are read; a missing jsonstr makes Gson return null, and a
        // malformed one is caught and also yields null.
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                String dataFromBrowserBeforeParse = uri.getQueryParameter("jsonstr");
                MyLog.d("浏览器打开应用传递的数据 jsonstr " + dataFromBrowserBeforeParse);
                try {
                    DataFromBrowser dataFromBrowserAfterParse = new Gson().
                            fromJson(dataFromBrowserBeforeParse, DataFromBrowser.class);
                    return dataFromBrowserAfterParse;
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    private void showEnvViews() {
        // Long-pressing either the URL label or the environment button toggles the label; both
        // listeners are set again on every call.
        if (showChangeEnv) {
            change_env.setVisibility(View.VISIBLE);
            tv_current_env_url.setVisibility(View.VISIBLE);
            tv_current_env_url.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (tv_current_env_url.getVisibility() == View.VISIBLE) {
                        tv_current_env_url.setVisibility(View.GONE);
                    } else {
                        tv_current_env_url.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            });
            change_env.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (tv_current_env_url.getVisibility() == View.VISIBLE) {
                        tv_current_env_url.setVisibility(View.GONE);
                    } else {
                        tv_current_env_url.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            });
        } else {
            change_env.setVisibility(View.GONE);
            tv_current_env_url.setVisibility(View.GONE);
        }
    }

    private void checkEnvUrl(String url /*这里会是所有的跳转的url*/) {
        // Shows each starting URL in the label, with a different tint when its host is not part of
        // BASE_URL; a malformed URL throws from new URL and leaves the label as it was.
        if (showChangeEnv) {
            try {
                URL url1 = new URL(url);
                tv_current_env_url.setText(url + "   【长按临时关闭】");
                if (!BaseApplication.BASE_URL.contains(url1.getHost())) {
                    tv_current_env_url.setBackgroundColor(Color.parseColor("#2aCC0000"));
                } else {
                    tv_current_env_url.setBackgroundColor(Color.parseColor("#2a999999"));
                }
                // The very first page start shows the label after 500 ms; later starts show it at
                // once.
                if (pageStartLoadCount == 1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tv_current_env_url.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                } else {
                    tv_current_env_url.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A kill is scheduled only when the stop happens with the screen locked; onResume removes
        // it, so returning within the delay keeps the process alive.
        if (ScreenUtils.isScreenLock()) {
            mHandler.removeMessages(KILL_SELF);
            mHandler.sendEmptyMessageDelayed(KILL_SELF, 3 * 60 * 1000);// 如果3分钟没有重新回到前台，则退出
        }

        notifyH5AppState("onStop");
    }

    /**
     * 清理人脸识别图片
     */
    private void cleanFaceDetectionPic() {
        // Empties the face image cache directory on a separate thread, so start-up does not wait
        // for file deletion; errors are only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils.deleteFilesInDir(MyUtils.getDiskCacheDir(WebActivity.this, "face"));
                } catch (Exception e) {
                    MyUtils.printException(e, "");
                }
            }
        }).start();
    }

    /**
     * 处理JavaScript接口发来的消息
     */
    private class MyHandler extends Handler {
        /**
         * Runs bridge requests on the main thread; the ids come from whatever posts to mHandler,
         * mainly WebViewJavaScriptImp. Cases that read arg1, arg2 or obj depend on the sender
         * filling them with the type cast here.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11: // 隐藏底部导航
                    mLlRgRoot.setVisibility(View.GONE);
                    break;
                case 12: // 显示底部导航
                    mLlRgRoot.setVisibility(View.VISIBLE);
                    break;
                case 23: { // 显示虚拟键盘
                    mWebView.requestFocus();
                    DeviceUtil.showSoftInput(mWebView);
                    break;
                }
                case 24: { // 隐藏虚拟键盘
                    mWebView.clearFocus();
                    DeviceUtil.hideSoftInput(mWebView);
                    break;
                }
                case 25: { // 返回键
                    dealBackPress();
                    break;
                }
                case 32:
                    scanQRCode();
                    break;
                case 34: // adjustPan
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    break;
                case 36: // adjustResize
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    break;
                case 38:
                    forceHideToolbar = true;
                    mToolbar.setVisibility(View.GONE);
                    break;
                case 39:
                    isForceUpdate = true;
                    setTabEnable(false);
                    break;
                case 40:
                    // Uses arg2 as the toolbar colour and repaints the status bar from it;
                    // resetToolbarColor undoes this on the next qualifying page.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        int startColor = msg.arg1;
                        int endColor = msg.arg2;
                        int[] colors = {startColor, endColor};
                        mToolbar.setBackgroundColor(endColor);
                        ImmersionBar.with(WebActivity.this)
                                .statusBarColorInt(((ColorDrawable) mToolbar.getBackground()).getColor())
                                .init();
                        isKeepOriginColor = false;
                    }
                    break;
                case 50: // 退出登录
                    // Logout: restores the plain tab icons, returns to the home tab, and wipes
                    // WebView cache, history and form data, the cookies, and the stored login
                    // status and userId.
                    mMsgTab.setCompoundDrawablesWithIntrinsicBounds(null,
                            RsUtil.getDrawable(R.drawable.rb_msg_selector), null, null);
                    mMineTab.setCompoundDrawablesWithIntrinsicBounds(null,
                            RsUtil.getDrawable(R.drawable.rb_mine_selector), null, null);
                    mHomeTab.setChecked(true);
                    mWebView.clearCache(true);
                    mWebView.clearHistory();
                    mWebView.clearFormData();
                    mJavaScriptImp.removeCookie();
                    SPUtils.remove("nt_login_status");
                    SPUtils.remove("userId");
                    break;
                case 60: { // 未读消息标记
                    // arg1 picks the tab (2 messages, 3 mine) and obj must be a Boolean: true
                    // switches to the unread icon, false back to the plain one.
                    int tab = msg.arg1;
                    if (tab == 2) {
                        mMsgTab.setCompoundDrawablesWithIntrinsicBounds(null,
                                ((Boolean) msg.obj)
                                        ? RsUtil.getDrawable(R.drawable.msg_unread_selector)
                                        : RsUtil.getDrawable(R.drawable.rb_msg_selector), null, null);
                    } else if (tab == 3) {
                        mMineTab.setCompoundDrawablesWithIntrinsicBounds(null,
                                ((Boolean) msg.obj)
                                        ? RsUtil.getDrawable(R.drawable.mine_unread_selector)
                                        : RsUtil.getDrawable(R.drawable.rb_mine_selector), null, null);
                    }
                    break;
                }
                case 61: // 切换底部选中的tab
                    // Checks the tab given in arg1 without loading anything; values outside 1 to 5
                    // only update mCurrentTab.
                    mCurrentTab = msg.arg1;
                    switch (mCurrentTab) {
                        case 1:
                            mHomeTab.setChecked(true);
                            break;
                        case 2:
                            mMsgTab.setChecked(true);
                            break;
                        case 3:
                            mMineTab.setChecked(true);
                            break;
                        case 4:
                            mMallTab.setChecked(true);
                            break;
                        case 5:
                            mBaikeTab.setChecked(true);
                            break;
                    }
                    break;
                case 96:
                    loadPicByUrl((String) msg.obj);
                    break;
                case 97:
                    requestFindLocationPermission();
                    break;
                case 98:
                    requestCameraPermission(CAMERA_SCAN_ID_CARD_PERMISSION);
                    break;
                case 240:
                    // Payment success shows a wait dialog for 1 second, the confirming case 243
                    // for 1.5 seconds; both then load the payment callback page, and only while
                    // the activity is alive.
                    if (MyUtils.isActivityAlive(mActivity)) {
                        mLoadingDialog.setMessage(getString(R.string.errcode_success) + ",请稍后");
                        mLoadingDialog.show();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingDialog.dismiss();
                                loadUrl(WebNativeConstant.getPayCallBackUrl());
                            }
                        }, 1000);
                    }
                    break;
                case 241:
                    ToastUtil.showSystemToast(getString(R.string.errcode_cancel));
                    break;
                case 242:
                    ToastUtil.showSystemToast(getString(R.string.errcode_deny));
                    break;
                case 243:
                    if (MyUtils.isActivityAlive(mActivity)) {
                        mLoadingDialog.setMessage("支付结果确认中...");
                        mLoadingDialog.show();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingDialog.dismiss();
                                loadUrl(WebNativeConstant.getPayCallBackUrl());
                            }
                        }, 1500);
                    }
                    break;
                case 245: { // 微信用户信息返回给H5
                    Bundle data = msg.getData();
                    String openid = data.getString("openid");
                    data.getString("unionid");
                    loadUrl("javascript:appReturnWXUserInfo('" + openid + "')");
                    break;
                }
                case 3345: // 显示分享按钮
                    if (share_btn != null) {
                        share_btn.setVisibility(View.VISIBLE);
                    }
                    break;
                case KILL_SELF:
                    killSelf();
                    break;
                case 10000:
                    showBarCodeDialog((String) msg.obj);
                    break;
                case 10001: {
                    // obj must be a String array of at least three entries: [0] longitude, [1]
                    // latitude, [2] an optional place name, passed to the map chooser as latitude,
                    // longitude, name.
                    String[] location = (String[]) msg.obj;
                    showMapListDialog(mActivity, location[1], location[0],
                            !TextUtils.isEmpty(location[2]) ? location[2] : "");
                    break;
                }
            }
        }
    }

    /**
     * Home键和最近任务键
     */
    private void homeListener() {
        mHomeListener = new HomeListener(this);
        // A home key press schedules the same delayed kill as a stop with the screen locked.
        mHomeListener.setKeyFun(new HomeListener.KeyFun() {
            @Override
            public void onHomePressed() {
                mHandler.removeMessages(KILL_SELF);
                mHandler.sendEmptyMessageDelayed(KILL_SELF, 3 * 60 * 1000);// 如果3分钟没有重新回到前台，则退出
            }

            @Override
            public void onHomeLongPressed() {

            }

            @Override
            public void onRecentAppsPressed() {

            }
        });
        mHomeListener.startWatch();
    }

    /**
     * 杀死程序
     */
    private void killSelf() {
        // Ends the process only on one model and manufacturer pair; on every other device it does
        // nothing.
        if ("MX5".equals(DeviceUtils.getModel()) && "Meizu".equals(Build.MANUFACTURER)) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * 权限申请回调接口
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
            // Shown when a request had been denied before: the message is picked by request code,
            // the positive button resumes the request and the negative one drops it.
            String message;
            switch (requestCode) {
                case CAMERA_SCAN_PERMISSION:
                    message = "相机权限被拒绝，无法扫描二维码";
                    break;
                case CAMERA_SCAN_ID_CARD_PERMISSION:
                    message = "相机权限被拒绝，无法扫描身份证";
                    break;
                case FIND_LOCATION_PERMISSION:
                    message = "定位权限被拒绝，无法正常定位";
                    break;
                default:
                    message = "必要的权限被拒绝，部分功能可能无法正常使用";
            }
            AlertDialog.newBuilder(WebActivity.this)
                    .setTitle("获取权限提示")
                    .setMessage(message)
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 继续申请权限
                            rationale.resume();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    };

    /**
     * Android 6.0以上申请权限(读写权限、电话权限、定位权限)
     */
    private void requestInitPermission() {
        // Below Android 6 permissions are granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        boolean isRW = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean isCallPhone = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        boolean isLOCATION = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (isRW && isLOCATION && isCallPhone) {
            return;
        }

        // Each missing permission adds a label followed by a separator, and the final character is
        // cut off; with location and phone missing that leaves two labels and one separator. At
        // least one label exists here, because the all-granted case returned above.
        String message = "";
        message += isRW ? "" : "存储空间、";
        message += isLOCATION ? "" : "地理位置、";
        message += isCallPhone ? "" : "设备信息、";
        message = message.substring(0, message.length() - 1);

        // Asked once: tapping the only button stores is_request_permission, after which this
        // dialog is skipped and onCreate requests location directly on later launches.
        if (!SPUtils.getBoolean(this, "is_request_permission")) {
            new android.app.AlertDialog.Builder(this)
                    .setTitle("权限申请")
                    .setMessage("医城通需要获取" + message + "权限，用于为您提供最合适最便利的就医服务。")
                    .setCancelable(false)
                    .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SPUtils.putBoolean(WebActivity.this, "is_request_permission", true);
                            AndPermission.with(WebActivity.this)
                                    .requestCode(INIT_PERMISSION)
                                    .permission(mPermissionList)
                                    .rationale(rationaleListener)
                                    .callback(WebActivity.this).start();
                        }
                    }).show();

        }
    }

    /**
     * 申请定位权限
     */
    public void requestFindLocationPermission() {
        // The outcome arrives in getFindLocationPermissionYes or getFindLocationPermissionNo,
        // chosen by the request code.
        AndPermission.with(this)
                .requestCode(FIND_LOCATION_PERMISSION)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .rationale(rationaleListener)
                .callback(WebActivity.this).start();
    }

    /**
     * 申请相机权限
     *
     * @param code
     */
    private void requestCameraPermission(int code) {
        requestPermission(code, Manifest.permission.CAMERA, "相机权限", "为您提供扫码支付，识别身份证等便捷服务");
    }

    /**
     * 通用权限申请方法
     *
     * @param permissionCode       权限代码
     * @param permissionMeaning    申请的权限名(如Manifest.permission.CAMERA)
     * @param permissionNameCN     申请的权限中文名字
     * @param permissionAct        申请的权限用途
     */
    private void requestPermission(final int permissionCode, final String permissionMeaning, String permissionNameCN, String permissionAct) {
        // When the permission is missing, an explanation dialog comes first and the request starts
        // only on agreement; when it is already granted the request still runs, because its
        // PermissionYes callback is what starts the scanner or camera.
        boolean isCamera = ContextCompat.checkSelfPermission(this, permissionMeaning) == PackageManager.PERMISSION_GRANTED;
        if (!isCamera) {
            new android.app.AlertDialog.Builder(this)
                    .setTitle("权限申请")
                    .setMessage("医城通需要获取" + permissionNameCN + "权限，用于" + permissionAct + "。")
                    .setCancelable(false)
                    .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AndPermission.with(WebActivity.this)
                                    .requestCode(permissionCode)
                                    .permission(permissionMeaning)
                                    .rationale(rationaleListener)
                                    .callback(WebActivity.this).start();
                        }
                    })
                    .setNegativeButton("取消", null).show();
        } else {
            AndPermission.with(WebActivity.this)
                    .requestCode(permissionCode)
                    .permission(permissionMeaning)
                    .rationale(rationaleListener)
                    .callback(WebActivity.this).start();
        }
    }


    /**
     * 初始化权限申请成功
     *
     * @param grantedPermissions 申请成功的权限
     */
    @PermissionYes(INIT_PERMISSION)
    private void getInitPermissionYes(List<String> grantedPermissions) {
        LogUtils.e(TAG, "申请权限成功");
        UMengPushManager.register(this);
        PushAgent.getInstance(this).onAppStart();
        MapManager.init(this);
        MapManager.start();
    }

    /**
     * 初始化权限申请失败
     *
     * @param deniedPermissions 申请失败的权限
     */
    @PermissionNo(INIT_PERMISSION)
    private void getInitPermissionNo(List<String> deniedPermissions) {
        LogUtils.e(TAG, "申请权限失败");
        StringBuilder permission = new StringBuilder();
        permission.append("由于获取不了");
        for (String permissionName : deniedPermissions) {
            switch (permissionName) {
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    permission.append("存储空间、");
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    permission.append("地理位置、");
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    permission.append("设备信息、");
                    break;
            }
        }
        // deleteCharAt removes the separator after the last label before the closing sentence; the
        // settings dialog uses request code 11001.
        permission.deleteCharAt(permission.length() - 1).append("权限，部分功能可能无法正常使用。");
        AndPermission.defaultSettingDialog(this, 11001)
                .setTitle("获取权限提示")
                .setMessage(permission.toString())
                .setPositiveButton("去设置")
                .show();
    }
    /**
     * 相机权限获取成功
     */
    @PermissionYes(CAMERA_SCAN_PERMISSION)
    private void getCamera_ScanPermissionYes(List<String> grantedPermissions) {
        LogUtils.e(TAG, "申请相机权限成功");
        // Re-checks the actual grant, since the dialog text treats some phones as reporting
        // success without it; a real miss opens settings with code 11002, and returning from there
        // asks again.
        if (AndPermission.hasPermission(WebActivity.this, grantedPermissions.toArray(new String[grantedPermissions.size()]))) {
            startActivityForResult(new Intent(WebActivity.this, CustomCaptureActivity.class), 105);
        } else {
            AndPermission.defaultSettingDialog(this, 11002)
                    .setTitle("获取权限提示")
                    .setMessage("由于部分手机兼容问题，需要您手动授权哦，请在设置中授权！")
                    .setPositiveButton("去设置")
                    .show();
        }
    }
    /**
     * 相机权限获取失败
     */
    @PermissionNo(CAMERA_SCAN_PERMISSION)
    private void getCamera_ScanPermissionNo(List<String> deniedPermissions) {
        LogUtils.e(TAG, "申请相机权限失败");
        String[] arrs = new String[deniedPermissions.size()];
        // Permanently denied leads to the settings dialog with 11002; otherwise only the denied
        // permissions are requested again, repeating until they are granted or permanently denied.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, 11002)
                    .setTitle("获取权限提示")
                    .setMessage("相机权限被拒绝，无法扫描二维码")
                    .setPositiveButton("去设置")
                    .show();
        } else {
            // 重新申请
            AndPermission.with(WebActivity.this)
                    .requestCode(CAMERA_SCAN_PERMISSION)
                    .permission(deniedPermissions.toArray(arrs))
                    .rationale(rationaleListener)
                    .callback(WebActivity.this)
                    .start();
        }
    }

    @PermissionYes(CAMERA_SCAN_ID_CARD_PERMISSION)
    private void getCameraScanIDCardPermissionYes(List<String> grantedPermissions) {
        // Opens the ID-card camera; its result comes back through CameraActivity.REQUEST_CODE in
        // onActivityResult.
        LogUtils.e(TAG, "申请相机权限成功");
        // 跳转到相机拍照身份证界面
        CameraActivity.toCameraActivity(this, 1);
    }

    @PermissionNo(CAMERA_SCAN_ID_CARD_PERMISSION)
    private void getCameraScanIDCardPermissionNo(List<String> deniedPermissions) {
        LogUtils.e(TAG, "申请相机权限失败");
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, 11003)
                    .setTitle("获取权限提示")
                    .setMessage("相机权限被拒绝，无法扫描身份证")
                    .setPositiveButton("去设置")
                    .show();
        } else {
            // 重新申请
            String[] arrs = new String[deniedPermissions.size()];
            AndPermission.with(WebActivity.this)
                    .requestCode(CAMERA_SCAN_ID_CARD_PERMISSION)
                    .permission(deniedPermissions.toArray(arrs))
                    .rationale(rationaleListener)
                    .callback(WebActivity.this).start();
        }
    }

    @PermissionYes(FIND_LOCATION_PERMISSION)
    private void getFindLocationPermissionYes(List<String> grantedPermissions) {
        LogUtils.e(TAG, "获取定位权限成功");
        MapManager.start();
        // Waits 2 seconds after starting location before asking the page to read the native
        // address through getNativeAddress().
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:getNativeAddress()");
            }
        }, 2000);
    }

    @PermissionNo(FIND_LOCATION_PERMISSION)
    private void getFindLocationPermissionNo(List<String> deniedPermissions) {
        LogUtils.e(TAG, "获取定位权限失败");
        // The page learns of the refusal first, then the same settings-or-re-request split as the
        // camera cases follows, using code 11005.
        mWebView.loadUrl("javascript:userRefuseLocate()");
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, 11005)
                    .setTitle("获取权限提示")
                    .setMessage("定位权限被拒绝，无法正常定位")
                    .setPositiveButton("去设置")
                    .show();
        } else {
            // 重新申请
            String[] arrs = new String[deniedPermissions.size()];
            AndPermission.with(WebActivity.this)
                    .requestCode(FIND_LOCATION_PERMISSION)
                    .permission(deniedPermissions.toArray(arrs))
                    .rationale(rationaleListener)
                    .callback(WebActivity.this).start();
        }
    }

    private void loadPicByUrl(String base64) {
        // Downloads the image at the given address and saves it through PicUtils; a failed
        // download gets no message, a failed save gets a toast.
        OkGo.get(base64).tag(this).execute(new BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, Call call, Response response) {
                if (bitmap != null) {
                    try {
                        PicUtils.saveBitmap(getApplicationContext(), bitmap);
                        ToastUtil.showSingleToast("保存成功");
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.showSingleToast("保存失败");
                    }
                }
            }
        });
    }

    private void showBarCodeDialog(String barcodeNo) {
        // Blank barcode numbers open no dialog.
        if (!TextUtil.isBlank(barcodeNo)) {
            new BarCodeDialog(this, barcodeNo).show();
        }
    }

    private void showMapListDialog(Context context, String latitude, String longitude, String hospitalName) {
        MapUtils.showMapList(context, latitude, longitude, hospitalName);
    }
}
