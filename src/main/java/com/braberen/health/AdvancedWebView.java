/*
 * Wraps WebView so pages run with JavaScript and DOM storage on, top-level loads carry the headers
 * added with addHttpHeader, and page, error and download events reach one Listener. init installs
 * a private ForwardingClient once through super.setWebViewClient. The overridden setWebViewClient
 * only stores the caller's client, and ForwardingClient calls it after the Listener for each event
 * it handles. A download is reported to the Listener with a guessed file name, and the static
 * handleDownload can then pass it to the system DownloadManager. Pausing, resuming and destroying
 * happen only when the host calls onResume, onPause and onDestroy.
 */
package com.braberen.health;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView that reports its page events to a Listener. The client set with setWebViewClient keeps
 * all its callbacks: the view installs its own client once, which hands each event to the
 * Listener and to that client.
 */
public class AdvancedWebView extends WebView {

    /**
     * Set with setListener; while it is null every callback is skipped.
     */
    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        /**
         * Only main-frame errors arrive here: both onReceivedError overloads end in the older one,
         * and the newer one first drops subresource errors.
         */
        void onPageError(int errorCode, String description, String failingUrl);

        /**
         * suggestedFilename comes from URLUtil.guessFileName, which works from the URL, the
         * Content-Disposition header and the MIME type.
         */
        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    /**
     * Headers sent with every loadUrl except javascript: URLs; adding a name that is already
     * present replaces its value.
     */
    private final Map<String, String> httpHeaders = new HashMap<>();
    private Listener listener;
    /**
     * The caller's client, consulted by ForwardingClient; while null, only the Listener and
     * WebView's defaults act.
     */
    private WebViewClient customClient;

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors run this. The client goes through super.setWebViewClient because calling
     * the override would only store ForwardingClient as the custom client, so it would forward
     * each event to itself without end.
     */
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        super.setWebViewClient(new ForwardingClient());
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // With no Listener the request is dropped, and nothing is fetched here.
                if (listener != null) {
                    String fileName = android.webkit.URLUtil.guessFileName(url, contentDisposition, mimeType);
                    listener.onDownloadRequested(url, fileName, mimeType, contentLength, contentDisposition, userAgent);
                }
            }
        });
    }

    /**
     * Replaces any earlier Listener; passing null stops all reports.
     */
    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // The client never reaches WebView itself. It sees only the callbacks ForwardingClient
        // overrides, so others, such as onReceivedSslError, are not passed to it.
        customClient = client;
    }

    public void addHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    @Override
    public void loadUrl(String url) {
        // javascript: URLs run in the current page instead of being fetched, so they go out
        // without headers. With no headers, the plain overload is used.
        if (httpHeaders.isEmpty() || url.startsWith("javascript:")) {
            super.loadUrl(url);
        } else {
            super.loadUrl(url, httpHeaders);
        }
    }

    public void setCookiesEnabled(boolean enabled) {
        // CookieManager is process-wide, so this setting applies to every WebView in the app.
        CookieManager.getInstance().setAcceptCookie(enabled);
    }

    public void setGeolocationEnabled(boolean enabled) {
        getSettings().setGeolocationEnabled(enabled);
        if (enabled) {
            // Location data is kept in the app's internal files directory; the path is set only
            // when turning it on.
            getSettings().setGeolocationDatabasePath(getContext().getFilesDir().getPath());
        }
    }

    /** The view offers no file chooser to its pages, so the accepted types are not kept. */
    public void setUploadableFileTypes(String mimeType) {
    }

    @Override
    public void onResume() {
        // resumeTimers and pauseTimers act on every WebView in the process, not just this one.
        super.onResume();
        resumeTimers();
    }

    @Override
    public void onPause() {
        pauseTimers();
        super.onPause();
    }

    public void onDestroy() {
        // If the view has no parent, removeView fails on null, and a parent that is not a
        // ViewGroup fails the cast; the exception is ignored so the view is still destroyed.
        try {
            ((android.view.ViewGroup) getParent()).removeView(this);
        } catch (Exception ignored) {
        }
        removeAllViews();
        // After destroy the view must not be used again.
        destroy();
    }

    /** File choosing is not offered, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /** Hands the file to the system download manager; false when it cannot take it. */
    public static boolean handleDownload(Context context, String fromUrl, String toFilename) {
        try {
            // Non-HTTP URLs, a Downloads directory that cannot be used, or a missing service all
            // throw, which gives false.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fromUrl));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file goes to the public Downloads directory under toFilename, and its
            // notification stays after the download completes.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, toFilename);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private class ForwardingClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (listener != null) {
                listener.onPageStarted(url, favicon);
            }
            if (customClient != null) {
                customClient.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) {
                listener.onPageFinished(url);
            }
            if (customClient != null) {
                customClient.onPageFinished(view, url);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (listener != null) {
                listener.onPageError(errorCode, description, failingUrl);
            }
            if (customClient != null) {
                customClient.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Main-frame errors go through the older overload, so the custom client's newer
            // onReceivedError is never called.
            if (request.isForMainFrame()) {
                onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // With no custom client this returns false, so WebView loads the URL itself.
            return customClient != null && customClient.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return customClient != null && customClient.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (customClient != null) {
                customClient.doUpdateVisitedHistory(view, url, isReload);
            }
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            if (customClient != null) {
                customClient.onFormResubmission(view, dontResend, resend);
            } else {
                super.onFormResubmission(view, dontResend, resend);
            }
        }
    }
}
