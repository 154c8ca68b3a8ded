/*
 * Shows a web page in a WebView, opened for a result from another Activity with the page URL as an
 * extra. onCreate wires the same error and progress handling as the detail screen: a failed load
 * hides the WebView behind a retry text, and the progress bar shows until a load reaches 100.
 * JavaScript is enabled, and NewsJavascriptInterface is exposed to the page as JSInterface. The
 * header back area steps through web history, while the home button finishes with
 * RESULT_CODE_FINISH, so the caller sees 116 instead of the default RESULT_CANCELED that a plain
 * back exit returns.
 */
package com.braberen.health.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.braberen.health.AdvancedWebView;
import com.braberen.health.R;
import com.braberen.health.pojo.NewsJavascriptInterface;
import com.braberen.health.utils.MyLog;

public class NewsListActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code used by start(); the caller's onActivityResult receives it together with the
     * result code.
     */
    public static final int REQUEST_CODE =115;
    public static final int RESULT_CODE_FINISH=116;//返回首页按钮返回码

    /**
     * Extra key for the page URL, shared by start() and onCreate.
     */
    private static final String URL = "url";

    private RelativeLayout mBack;
    private FrameLayout newsListLayout;
    private String newsUrl;
    private AdvancedWebView mWebView;
    private ProgressBar mProgressBar;
    private TextView errorPageText;
    /**
     * Set on a load error and cleared by the retry tap; while it is set, onPageFinished keeps the
     * retry text up.
     */
    private boolean isErrorPage;
    private TextView backHomeButton;

    /**
     * Needs an Activity rather than any Context, because the screen is started for a result.
     */
    public static void start(Activity activity,String url){
        Intent intent = new Intent();
        intent.setClass(activity,NewsListActivity.class);
        MyLog.d("url-"+url);
        intent.putExtra(URL,url);
        activity.startActivityForResult(intent,REQUEST_CODE);
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        /* 设置状态栏颜色 */
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color), 0);
        newsUrl=getIntent().getStringExtra(URL);
        MyLog.d("mUrl-"+newsUrl);
        mProgressBar=findViewById(R.id.progressBar);
        errorPageText = findViewById(R.id.tv_error_page_list);
        errorPageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retry clears the flag, reloads, and shows the loading text, which cannot be
                // tapped until the next error makes it a retry button again.
                isErrorPage=false;
                mWebView.reload();
                errorPageText.setText(R.string.loading);
                errorPageText.setClickable(false);
            }
        });
        mWebView=findViewById(R.id.webview_new_list);
        mBack=findViewById(R.id.rl_back_list);
        backHomeButton = findViewById(R.id.tv_back_home_list);
        backHomeButton.setOnClickListener(this);
        mBack.setOnClickListener(this);
        newsListLayout=findViewById(R.id.rl_news_list);
        mWebView.setWebViewClient(new WebViewClient(){
            //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开，而是继续在当前WebView中显示
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String mUrl) {
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // If onPageFinished follows the failed load, isErrorPage stops it from hiding the
                // retry text.
                isErrorPage=true;
                mWebView.setVisibility(View.GONE);
                errorPageText.setClickable(true);
                errorPageText.setText(R.string.error_page_retry);
                errorPageText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(isErrorPage){
                    return;
                }
                if (mWebView.getVisibility() == View.GONE) {
                    mWebView.setVisibility(View.VISIBLE);
                }
                if (errorPageText.getVisibility() == View.VISIBLE) {
                    errorPageText.setVisibility(View.GONE);
                }
            }
        });

        //设置页面加载进度的数据
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is visible with the current value below 100 and hidden at exactly 100.
                if (newProgress != 100) {
                    if (mProgressBar.getVisibility() == View.GONE){
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);//支持js
        // Page scripts reach NewsJavascriptInterface through window.JSInterface, which needs the
        // JavaScript setting enabled on the line above.
        mWebView.addJavascriptInterface(NewsJavascriptInterface.with(this), "JSInterface");
        mWebView.loadUrl(newsUrl);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back_list:onBackPressed(); break;
            case R.id.tv_back_home_list:
                // Returns the launching Intent as result data with code 116, then closes; the back
                // area goes through onBackPressed instead.
                setResult(RESULT_CODE_FINISH,getIntent());
                this.finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }
    @Override
    public void onBackPressed() {
        // Web history comes first, and the activity finishes only when the WebView cannot go back.
        if(mWebView.canGoBack()){
            mWebView.goBack();
        }else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Teardown detaches the WebView, blanks it, turns JavaScript off, removes its child
            // views and destroys it, then nulls the field so the destroyed instance is not reached
            // again.
            newsListLayout.removeView(mWebView);
            //加载空白页
            mWebView.loadUrl("about:blank");
            mWebView.getSettings().setJavaScriptEnabled(false);
            //移除其中的子View
            mWebView.removeAllViews();
            //销毁当前WebView
            mWebView.destroy();
            mWebView = null;
        }
        //杀死自身进程
       System.exit(0);
    }
}
