/*
 * Small resource and URL helpers over the application context: drawables, asset-backed WebView
 * responses, dp conversion and status bar height.
 */
package com.braberen.health.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.webkit.WebResourceResponse;

import com.braberen.health.BaseApplication;

import java.io.IOException;
import java.io.InputStream;

public class RsUtil {
    public static Drawable getDrawable(int resId) {
        return BaseApplication.application.getResources().getDrawable(resId);
    }

    public static boolean isImageFile(String url) {
        // Case-sensitive suffix check: "a.PNG" returns false.
        return url.endsWith(".jpg") || url.endsWith(".png");
    }

    public static WebResourceResponse loadAssetResponse(String url) throws IOException {
        String assetName = url.substring(url.lastIndexOf("/") + 1, url.length());
        InputStream stream = BaseApplication.application.getAssets().open(assetName);
        return new WebResourceResponse("image/*", "UTF-8", stream);
    }

    /**
     * dp转换成px
     */
    public static int dpToPx(Context context, float dp) {
        // The result is truncated: at density 1.5, 10.5 dp gives 15.75 and returns 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean isGifUrl(String url) {
        // No dot is required, so any URL ending in "gif" or "GIF" matches; "Gif" does not.
        return !TextUtil.isBlank(url) && (url.endsWith("gif") || url.endsWith("GIF"));
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

}
