/*
 * Connects a WebView page to the news detail screen: page script calls openNewsDetail with one
 * news item as JSON, which JsonUtil parses before NewsDetailActivity opens it from the stored
 * activity.
 */
package com.braberen.health.pojo;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.braberen.health.ui.NewsDetailActivity;
import com.braberen.health.utils.JsonUtil;

/**
 * 新闻列表页的 "JSInterface"：页面点击一条新闻时传来它的 JSON，打开新闻详情页。
 */
public class NewsJavascriptInterface {
    private final Activity activity;

    /**
     * Private, so instances are made only through with().
     */
    private NewsJavascriptInterface(Activity activity) {
        this.activity = activity;
    }

    public static NewsJavascriptInterface with(Activity activity) {
        return new NewsJavascriptInterface(activity);
    }

    @JavascriptInterface
    public void openNewsDetail(String newsJson) {
        News news = JsonUtil.fromJson(newsJson, News.class);
        // Gson gives null for a null or empty string, and then nothing opens; malformed JSON
        // throws instead.
        if (news != null) {
            NewsDetailActivity.start(activity, news);
        }
    }
}
