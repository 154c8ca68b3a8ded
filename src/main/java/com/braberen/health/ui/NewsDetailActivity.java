/*
 * Shows one news item's detail page in a WebView and lets the user share it. start() packs a News
 * into the Intent, and onCreate reads it back. onCreate then wires a WebViewClient that swaps
 * between the page and a tappable retry text, and a WebChromeClient that drives the progress bar
 * and full-screen video, before loading the item's detail URL. When a page finishes, injected
 * JavaScript sends document.head back to showSource, which keeps a description that the share
 * button later puts on a UMWeb with the title and first image. Back walks WebView history before
 * leaving, and onDestroy tears the WebView down.
 */
package com.braberen.health.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.braberen.health.AdvancedWebView;
import com.braberen.health.BaseApplication;
import com.braberen.health.R;
import com.braberen.health.pojo.News;
import com.braberen.health.pojo.PictureEntity;
import com.braberen.health.utils.MyUtils;
import com.braberen.health.utils.TextUtil;

import java.util.List;

/**
 * Besides handling clicks, the activity is the page's DownloadListener and, under the name
 * local_obj, its JavaScript bridge object.
 */
public class NewsDetailActivity extends BaseActivity implements
        View.OnClickListener, DownloadListener {
    /**
     * Intent extra key for the News; onCreate reads it back with getSerializableExtra, so the
     * value must travel as a Serializable.
     */
    public static final String NEWS = "news";
    public static final String IS_PUSH = "isPush";

    private News news;
    private ImageView shareButton;
    private RelativeLayout mBack;
    private LinearLayout rootLayout;
    private RelativeLayout newsDetailLayout;
    /**
     * customView and customViewCallback are non-null only while a full-screen view from
     * onShowCustomView is attached to rootLayout; onHideCustomView clears both.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private boolean isFullScreen;
    private ProgressBar progressBar;
    private AdvancedWebView webView;
    private TextView errorPageText;
    /**
     * Set by onReceivedError and cleared by the retry tap; while it is set, onPageFinished leaves
     * the error text in place instead of showing the WebView.
     */
    private boolean isErrorPage;
    /**
     * Share board built on the first share tap and reused on later taps.
     */
    private ShareAction shareAction;
    /**
     * Share description parsed from the page head by showSource; it stays null until a page yields
     * one, and onClick falls back to the title while it is blank.
     */
    private String description;

    public static void start(Context context, News news) {
        Intent intent = new Intent();
        intent.setClass(context, NewsDetailActivity.class);
        intent.putExtra(NEWS, news);
        MyUtils.logStep(1);
        context.startActivity(intent);
    }

    /**
     * step1:新闻详情页加载第一部，加载数据，绑定页面控件
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        /* 设置状态栏颜色 */
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color), 0);
        // A missing extra leaves news null; the load at the end of onCreate then throws, and the
        // exception is only logged, so no page is loaded.
        news = (News) getIntent().getSerializableExtra(NEWS);
        rootLayout = findViewById(R.id.root);
        errorPageText = findViewById(R.id.tv_error_page_detail);
        newsDetailLayout = findViewById(R.id.rl_news_detail);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webview_new_detail);
        mBack = findViewById(R.id.rl_back_detail);
        shareButton = findViewById(R.id.iv_share);
        mBack.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        MyUtils.logStep(2);
        // Retry tap: it reloads and clears isErrorPage so the next onPageFinished shows the
        // WebView again, and the text shows the loading string and stops reacting to taps; if the
        // reload fails, onReceivedError makes it clickable again with the retry text.
        errorPageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtils.log("mErrorInfo-click0");
                webView.reload();
                isErrorPage = false;
                errorPageText.setClickable(false);
                errorPageText.setText(R.string.loading);
                MyUtils.log("mErrorInfo-click1");
            }
        });
        MyUtils.logStep(3);
        /*step2：定制WebViewClient*/
        webView.setWebViewClient(new WebViewClient() {
            /*用WebView显示加载的后的url页面内容，而不必非要打开一个系统浏览器显示加载页面*/
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MyUtils.log("shouldOverrideUrlLoading");
                return false;
            }

            // A load error hides the WebView and turns the error text into a retry button; if
            // onPageFinished runs for the failed load, isErrorPage stops it from undoing this.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                MyUtils.log("onReceivedError0");
                isErrorPage = true;
                webView.setVisibility(View.GONE);
                errorPageText.setClickable(true);
                errorPageText.setText(R.string.error_page_retry);
                errorPageText.setVisibility(View.VISIBLE);
                MyUtils.log("onReceivedError1");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                MyUtils.log("onPageFinished0");
                if(isErrorPage){
                    return;
                }
                // A successful load after an error brings the WebView back and hides the error
                // text.
                if (webView.getVisibility() == View.GONE) {
                    webView.setVisibility(View.VISIBLE);
                }
                if (errorPageText.getVisibility() == View.VISIBLE) {
                    errorPageText.setVisibility(View.GONE);
                }
                MyUtils.log("onPageFinished1");
                /*把页面head内容回传给showSource，用于解析分享描述*/
                view.loadUrl("javascript:window.local_obj.showSource(document.head.innerHTML);");
                MyUtils.log("onPageFinished2");
            }

        });

        MyUtils.logStep(4);
        /*step3：定制WebChromeClient*/
        /*设置页面加载进度的数据*/
        webView.setWebChromeClient(new WebChromeClient() {
            // Below 100 the bar is shown and set to the value, so 40 shows it at 40; exactly 100
            // hides it until a later load reports less.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                MyUtils.log("onProgressChanged0");
                MyUtils.log("newProgress-"+newProgress);
                if (newProgress != 100) {
                    MyUtils.log("onProgressChanged1");
                    if (progressBar.getVisibility() == View.GONE){
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                } else {
                    MyUtils.log("onProgressChanged2");
                    progressBar.setVisibility(View.GONE);
                }
            }

            // Only one full-screen view at a time: a request that arrives while one is shown is
            // refused at once through its own callback.
            @Override
            public void onShowCustomView(View view,
                                         CustomViewCallback callback) {
                if (customView != null) {
                    MyUtils.log("onShowCustomView0");
                    callback.onCustomViewHidden();
                    MyUtils.log("onShowCustomView1");
                    return;
                }

                // Only FrameLayout views are taken; any other view is ignored, and its callback is
                // neither stored nor called.
                if (view instanceof FrameLayout) {
                    MyUtils.log("onShowCustomView3");
                    // Full screen means landscape, no status bar, the detail layout hidden and the
                    // page's view stretched over rootLayout; onHideCustomView undoes each of these
                    // steps.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    MyUtils.log("onShowCustomView4");
                    getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    MyUtils.log("onShowCustomView5");

                    newsDetailLayout.setVisibility(View.GONE);
                    view.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    rootLayout.addView(view);
                    // Storing both fields marks full-screen mode, both for the guard at the top
                    // and for onHideCustomView.
                    customView = view;
                    customViewCallback = callback;
                    MyUtils.log("onShowCustomView6");
                }
            }

            @Override
            public void onHideCustomView() {
                // Does nothing unless a full-screen view is attached.
                if (customView != null) {
                    MyUtils.log("onHideCustomView0");
                    // Orientation is forced to portrait, not restored to whatever it was before
                    // full screen.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                    rootLayout.removeView(customView);
                    newsDetailLayout.setVisibility(View.VISIBLE);
                    if (customViewCallback != null){
                        MyUtils.log("onHideCustomView1");
                        // WebView is told the custom view is gone only after the view has left the
                        // layout.
                        customViewCallback.onCustomViewHidden();
                    }

                    MyUtils.log("onHideCustomView2");
                    // Clearing both fields lets the next onShowCustomView request be accepted.
                    customView = null;
                    customViewCallback = null;
                }
            }
        });
        MyUtils.logStep(5);
        /*cookie*/
        webView.setCookiesEnabled(true);
        /*定位*/
        webView.setGeolocationEnabled(true);
        MyUtils.logStep(6);

        // Exposes this activity's @JavascriptInterface methods, here showSource, to page scripts
        // as window.local_obj, the name the script injected in onPageFinished calls.
        webView.addJavascriptInterface(this, "local_obj");
        /*下载链接交给onDownloadStart*/
        webView.setDownloadListener(this);
        MyUtils.logStep(7);
        /*加载新闻详情url*/
        try {
            //step4：加载新闻详情页面资源
            webView.loadUrl(news.getDetailUrl());
            MyUtils.logStep(8);
        } catch (Exception e) {
            MyUtils.logStep(9);
            MyUtils.log("mNews为"+news);
            if(news!=null){
                MyUtils.log("mNews.getDetailUrl()"+news.getDetailUrl());
            }
            MyUtils.logException(e,"查看新闻详情时报错");
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        /*直接打开浏览器来下载文件*/
        Uri uri = Uri.parse(url);
        MyUtils.log("onDownloadStart-url-"+url);
        // File links are not downloaded inside the app. The URL goes to whichever app handles
        // ACTION_VIEW for it, and when no such app exists the tap does nothing.
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        MyUtils.log("onDownloadStart0");
        /*resolveActivity()确认设备是否的确含有能处理该Intent的Activity*/
        if (intent.resolveActivity(getPackageManager()) != null) {
            MyUtils.log("onDownloadStart1");
            startActivity(intent);
            MyUtils.log("onDownloadStart2");
        }
    }

    /**
     * step2：页面加载完成后由js回调，传入页面head的内容，从中解析分享描述
     * @param html   页面head的HTML内容
     */
    @JavascriptInterface
    public void showSource(String html) {
        // Blank input leaves description unchanged.
        if(TextUtil.isBlank(html)){
            return;
        }
        // The start skips the 7-character marker "desc : " plus one more character. When the
        // marker is missing, indexOf gives -1 and index becomes 7, which the check below rejects.
        int index=html.indexOf("desc : ")+8;
        int endIndex=html.indexOf("imgUrl :");
        // A head without both markers, in this order, has no description; the share uses the title.
        if(index<8 || endIndex<=index){
            return;
        }
        // Because endIndex is greater than index, endIndex-1 is at least index, so the substring
        // is valid but may be empty; it drops the one character just before "imgUrl :". Example:
        // with "desc : " at 10 and "imgUrl :" at 40, index is 18 and characters 18 to 38 are kept,
        // then trimmed.
        description=html.substring(index,endIndex-1).trim();
    }

    @Override
    public void onClick(View v) {
        // Only the back area and the share icon are wired to this listener in onCreate.
        switch (v.getId()) {
            case R.id.rl_back_detail:
                onBackPressed();
                break;
            case R.id.iv_share:
                // A detail URL that fails TextUtil.isHttpUrl opens no share board; only a toast
                // appears.
                if(TextUtil.isHttpUrl(news.getDetailUrl())){
                    UMWeb web = new UMWeb(news.getDetailUrl());
                    web.setTitle(news.getTitle());
                    // A description that is blank or not yet parsed falls back to the title.
                    web.setDescription(TextUtil.isBlank(description)?news.getTitle():description);
                    List<PictureEntity> newsImages=news.getImageUrls();
                    String newsImg=null;
                    // Only the first image's getSimage() becomes the thumbnail, and only when it
                    // is non-blank; otherwise the link is shared without a thumbnail.
                    if(newsImages!=null && !newsImages.isEmpty()){
                        newsImg=newsImages.get(0).getSimage();
                        if(!TextUtil.isBlank(newsImg)){
                            web.setThumb(new UMImage(this, newsImg));
                        }
                    }
                    share(web);
                }else {
                    Toast.makeText(BaseApplication.application,"分享的目标网址格式有误！",Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * 分享
     */
    private void share(UMWeb web) {
        // The board and its five platforms are built once, and later taps reuse it.
        if(shareAction==null){
            shareAction = new ShareAction(this)
                    .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE);
        }
        // The board callback is replaced on every call so it captures this call's UMWeb. Picking a
        // platform builds a separate ShareAction that sends the link and reports to
        // CustomShareListener.
        shareAction.setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform) {
                new ShareAction(NewsDetailActivity.this).withMedia(web)
                        .setPlatform(platform)
                        .setCallback(new CustomShareListener())
                        .share();
            }
        });
        //分享面板条目不显示背景
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        shareAction.open(config);
    }


    /**
     * Reports share progress by toast on the application context rather than on the activity.
     */
    private class CustomShareListener implements UMShareListener {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            // Unlike onResult and onError, start and cancel are announced for every platform.
            Toast.makeText(BaseApplication.application, "分享中，请稍后...", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Success is announced only for platforms outside this list of twelve; for the listed
            // ones onResult shows nothing.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST
                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(BaseApplication.application, "分享成功！", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Same twelve-platform exclusion as onResult: failures on those platforms show no
            // toast.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST
                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                // Stays empty for a null Throwable, so the toast shows only the failure text;
                // otherwise whatever TextUtil.getSecondToken returns for the message is appended.
                String secondToken="";
                if(t!=null){
                    Log.e("throw", "throw:" + t.getMessage());
                    secondToken=TextUtil.getSecondToken(t.getMessage());
                }

                try {
                    Toast.makeText(BaseApplication.application, "分享失败！"+secondToken, Toast.LENGTH_SHORT).show();
                }catch ( Exception e){
                    //忽略提示失败
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(BaseApplication.application, "分享取消！", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MyUtils.log("onResume0");
        webView.onResume();/*恢复Web视图*/
        MyUtils.log("onResume1");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyUtils.log("onPause0");
        webView.onPause();/*调用此方法来暂停WebView*/
        MyUtils.log("onPause1");
    }


    @Override
    public void onBackPressed() {
        // Back steps through the WebView's own history first, and the activity closes only when
        // there is nothing to go back to; the header back area also goes through here.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    /*重写加载的Activity的onDestroy()方法，在方法中进行相关
    资源的释放*/
    protected void onDestroy() {
        super.onDestroy();
        MyUtils.log("onDestroy0");
        Log.e(getClass().getSimpleName(), "----onDestroy----");
        //释放webview
        newsDetailLayout.removeView(webView);
        // The WebView has just been detached from its parent. It is now blanked, cleared of child
        // views and destroyed, in that order, and the field is nulled so the destroyed instance is
        // not reached again.
        webView.loadUrl("about:blank");
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        MyUtils.log("onDestroy1");
    }

}
