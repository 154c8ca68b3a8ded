/*
 * Shows one web page whose URL comes from the "url" intent extra, as sent by AgreementPopwin's
 * links. onCreate inflates the layout, binds the views, adjusts the web settings and client
 * callbacks, then loads the URL. The progress bar is shown when a page starts and hidden when it
 * finishes or reaches full progress.
 */
package com.braberen.health.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braberen.health.AdvancedWebView;
import com.braberen.health.R;
import com.braberen.health.utils.SPUtils;

public class AgreementWebActivity extends AppCompatActivity {
    private static final String TAG = "AgreementWebActivity";

    @BindView(R.id.agreement_webview)
    AdvancedWebView mWebView;

    @BindView(R.id.agreement_webview_progressBar)
    ProgressBar loading;

    private WebSettings mWebSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview_agreement);
        // Binding must come before mWebView and loading are used below.
        ButterKnife.bind(this);

        SPUtils.isAgreementConfirmed(getApplicationContext());

        mWebSettings = mWebView.getSettings();
        String userAgentString = mWebSettings.getUserAgentString();
        // Appends a fixed marker to the default user agent, so pages can tell requests from this
        // app.
        mWebSettings.setUserAgentString(userAgentString + ";yctapp");

        //字体大小
        mWebSettings.setTextZoom(100);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                loading.setVisibility(View.GONE);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Hides the bar at 100 percent as well as in onPageFinished, whichever comes
                // first.
                if (newProgress == 100) {
                    loading.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });

        String url = getIntent().getStringExtra("url");
        mWebView.loadUrl(url);
    }
}
