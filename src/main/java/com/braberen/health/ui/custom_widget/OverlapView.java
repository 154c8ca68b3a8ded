/*
 * Fades itself to 10% opacity over a given time, then hides itself with GONE and calls an optional
 * listener.
 */
package com.braberen.health.ui.custom_widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.blankj.utilcode.util.ScreenUtils;

/**
 * @detail 可渐隐消失的叠加View
 */
public class OverlapView extends View {

    private OnGoneListener goneListener;

    public OverlapView(Context context) {
        super(context);
    }

    public OverlapView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public OverlapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * @方法描述
     * 使View的透明度从1渐变到0.1, 动画结束后隐藏View。
     **/
    public void fadeOut(int dur) {
        // Only the view, the duration and the hide flag affect the result; the fade always runs
        // from 1 to 0.1 whatever the alpha and position arguments are, so fadeOut(500) fades over
        // 500 ms and then hides the view.
        startFade(this, 100, ScreenUtils.getScreenWidth(), 0, 0, dur, true);
    }


    /**
     * @方法描述 View消失之后执行的回调 在listener实现回调事件
     **/
    public interface OnGoneListener {
        void onGone();
    }

    /**
     * @方法描述 设置监听回调
     **/
    public void setOnGoneListener(OnGoneListener listener) {
        // Only one listener is held, so setting another replaces it, and null stops the callback.
        goneListener = listener;
    }

    /**
     * @方法描述
     * @参数 view：指定view; dur: 持续时间; goneOnEnd: 动画结束后是否隐藏view
     * 透明度渐变动画
     **/
    private void startFade(final View view, float startAlapha, float endAlapha,
                           float fromX, float fromY, int dur, final boolean goneOnEnd) {
        // The true argument makes the set apply its own interpolator to every animation it holds.
        AnimationSet set = new AnimationSet(true);
        Animation alphaAnim = new AlphaAnimation(1, 0.1f);
        alphaAnim.setDuration(dur);//动画持续时间
        set.addAnimation(alphaAnim);
        view.startAnimation(set);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Because fillAfter is never set, the view would snap back to full opacity when
                // the fade ends; setting GONE here is what keeps it from reappearing, and the
                // listener runs only after the view is hidden.
                if (goneOnEnd) {
                    view.setVisibility(View.GONE);
                    if (goneListener != null) {
                        goneListener.onGone();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


}
