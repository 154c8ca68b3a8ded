/*
 * Shows one ad image in a centered dialog over a WebActivity, and only opens the dialog once Glide
 * has loaded the image. showAd first shows and dismisses the dialog so that onCreate binds the
 * image view. It then picks a GIF or a still-bitmap request from the image path and sizes it to
 * 84% of the screen width and 59% of its height. On a successful load the dialog is shown and the
 * ad's update time is saved under "ad_time". Tapping the image hands the ad last passed to showAd
 * to the registered ClickAdListener, and the close view dismisses the dialog.
 */
package com.braberen.health.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.braberen.health.R;
import com.braberen.health.pojo.AdModel;
import com.braberen.health.utils.MyUtils;
import com.braberen.health.utils.RsUtil;
import com.braberen.health.utils.SPUtils;

public class ShowAdDialog extends Dialog {
    private WebActivity activity;
    private ImageView adImageView;
    private AdModel.ResultBean adData;
    private DisplayMetrics displayMetrics;
    private ClickAdListener clickAdListener;

    public ShowAdDialog(Context context) {
        super(context, R.style.dialog);
        // The cast means this constructor accepts only a WebActivity context; that activity later
        // owns the Glide requests and supplies the display metrics.
        activity = (WebActivity) context;
        setContentView(R.layout.dg_show_banner);
    }

    public ShowAdDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ShowAdDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adImageView = (ImageView) findViewById(R.id.iv_show_ad);
        findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the adData set by the latest showAd call, so setClickAdListener must have
                // been called before the image can be tapped.
                clickAdListener.onAdClicked(adData);
            }
        });
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams wl = dialogWindow.getAttributes();
        // Stored for the override size computed in showAd, so onCreate must have run before any
        // load starts.
        displayMetrics = activity.getResources().getDisplayMetrics();
        wl.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(wl);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    public void showAd(AdModel.ResultBean adData) {
        // Show and dismiss once so that onCreate runs and the views are bound
        show();
        dismiss();
        // Null means onCreate never ran, and in that case no image is requested.
        if (adImageView == null) {
            return;
        }
        try {
            this.adData = adData;
            String imgPath = adData.getImgPath();
            if (RsUtil.isGifUrl(imgPath)) {
                // Glide.with rejects a destroyed activity, so the load is skipped instead.
                if (activity == null || activity.isDestroyed() ) {
                    return;
                }

                // Example: on a 1080x1920 screen the request asks for 907x1132 pixels (1080*0.84 =
                // 907.2 and 1920*0.59 = 1132.8, truncated by the int casts).
                // DiskCacheStrategy.SOURCE caches the downloaded data rather than the resized
                // result.
                Glide.with(activity).load(imgPath).asGif()
                        .override((int) (displayMetrics.widthPixels * 0.84), (int) (displayMetrics.heightPixels * 0.59))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .listener(new RequestListener<String, GifDrawable>() {
                            @Override
                            public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // The dialog appears and the stored ad time changes only on
                                // success, so a failed load leaves the earlier "ad_time" value in
                                // place; returning false still lets Glide put the image into the
                                // view.
                                show();
                                SPUtils.putEncryptedString(activity, "ad_time", ShowAdDialog.this.adData.getUpdateTime());
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                                // Returning false leaves failure handling to Glide, and the dialog
                                // stays hidden.
                                return false;
                            }
                        })
                        .into(adImageView);
            } else {
                if (activity == null || activity.isDestroyed() ) {
                    return;
                }

                // Same request as the GIF branch, with the same size, cache and listener
                // behaviour, but decoded as a still bitmap.
                Glide.with(activity).load(imgPath).asBitmap()
                        .override((int) (displayMetrics.widthPixels * 0.84), (int) (displayMetrics.heightPixels * 0.59))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                show();
                                SPUtils.putEncryptedString(activity, "ad_time", ShowAdDialog.this.adData.getUpdateTime());
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(adImageView);
            }
        } catch (Throwable e) {
            // Any error while starting either request, such as a null adData, is logged here
            // instead of reaching the caller.
            MyUtils.logException(e, "广告图片显示");
        }
    }

    public void setClickAdListener(ClickAdListener clickAdListener) {
        this.clickAdListener = clickAdListener;
    }

    /**
     * Receives the ad bound to the dialog when its image is tapped.
     */
    public interface ClickAdListener {
        void onAdClicked(AdModel.ResultBean resultBean);
    }
}
