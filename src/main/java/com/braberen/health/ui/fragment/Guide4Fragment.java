/*
 * Runs the staged entrance animation for a guide page and handles its next button. onAttach stores
 * the host as a WebActivity. inflateView looks up the views and gives the next button a shadowed,
 * rounded gradient background. Once the inherited viewCreated and visibleToUser flags are both
 * true, startAnimations posts delayed messages, and MyHandler turns each message into one slide or
 * fade. A tap on the next button records a flag through SPUtils and then tells the host activity.
 * The started flag limits the animation sequence to one run per instance.
 */
package com.braberen.health.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.braberen.health.BaseApplication;
import com.braberen.health.R;
import com.braberen.health.shadowhelper.ShadowConfig;
import com.braberen.health.shadowhelper.ShadowHelper;
import com.braberen.health.ui.WebActivity;
import com.braberen.health.utils.DensityUtil;
import com.braberen.health.utils.SPUtils;

public class Guide4Fragment extends BaseGuideFragment {

    /**
     * Message codes that MyHandler maps to animate methods. The values only need to differ from
     * each other within this class.
     */
    private final int HANDLER_PHONE = 1;
    private final int HANDLER_PERSON = 2;
    private final int HANDLER_BACKGROUND = 3;
    private final int HANDLER_SMS_1 = 4;
    private final int HANDLER_SMS_2 = 5;
    private final int HANDLER_TITLE = 6;
    private final int HANDLER_SUBTITLE = 7;
    /**
     * Host captured in onAttach. handleClick uses it to report the next-button click.
     */
    private WebActivity webActivity;

    private View phoneView;
    private View personView;
    private View backgroundView;
    private View msg1View;
    private View msg2View;
    private View titleView;
    private View subtitleView;
    private TextView nextButton;

    /**
     * Set on the first startAnimations call and never reset, so later calls post nothing.
     */
    private boolean started = false;
    /**
     * Created on first use, bound to the looper of the thread that first calls startAnimations.
     */
    private MyHandler handler;

    /**
     * 获取 Guide4Fragment 实例
     */
    public static Guide4Fragment newInstance() {
        Bundle args = new Bundle();
        Guide4Fragment fragment = new Guide4Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast requires the host to be a WebActivity. Any other host makes the cast throw
        // ClassCastException during attach.
        webActivity = (WebActivity) context;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_guide4, container, false);
        nextButton = view.findViewById(R.id.tv_next);
        backgroundView = view.findViewById(R.id.iv_bg);
        phoneView = view.findViewById(R.id.iv_phone);
        msg1View = view.findViewById(R.id.iv_msg1);
        msg2View = view.findViewById(R.id.iv_msg2);
        personView = view.findViewById(R.id.iv_person);
        titleView = view.findViewById(R.id.tv_title);
        subtitleView = view.findViewById(R.id.tv_subtitle);
        // Shadow settings: a shadow colour, a two-colour fill, a 23 dp corner radius and a 5 dp
        // downward offset with no sideways offset. DensityUtil converts the dp sizes to pixels.
        ShadowConfig.Builder builder = new ShadowConfig
                .Builder()
                .setShadowColor(Color.parseColor("#55dde2fe"))
                .setColors(new int[]{0xff7ca5ff, 0xff6f84f7})
                .setCornerRadius(DensityUtil.dip2px(23.0F))
                .setShadowDx(0)
                .setShadowDy(DensityUtil.dip2px(5.0F));
        // The shadow is applied once, when the view is inflated, so it is rebuilt only if the view
        // is recreated.
        ShadowHelper.applyShadow(nextButton, builder);
        return view;
    }

    @Override
    public void initData() {
    }

    /**
     * The view exists now, so this starts the animation if the page was already visible before the
     * view was created.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startGuideAnimation();
    }

    /**
     * Runs on every resume, so the navigation bar is hidden again each time the page returns to
     * the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
    }

    /**
     * Handles the hint arriving after the view exists. Before that, startGuideAnimation ignores
     * it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser)
            startGuideAnimation();
    }

    /**
     * Both inherited flags must be true. Otherwise the call does nothing and the other hook tries
     * again.
     */
    private void startGuideAnimation() {
        if (viewCreated && visibleToUser)
            startAnimations();
    }

    /**
     * Public so the pager can start the sequence early. The started guard makes repeated calls
     * harmless.
     */
    public void startAnimations() {
        if (!started) {
            started = true;

            if (handler == null)
                handler = new MyHandler();

            // Milliseconds from this call: phone and background at 10, person at 500, both
            // messages at 600, title at 800, subtitle at 1000. The 600 ms subtitle animation ends
            // about 1600 ms after the start.
            handler.sendEmptyMessageDelayed(HANDLER_PHONE, 10);
            handler.sendEmptyMessageDelayed(HANDLER_PERSON, 500);
            handler.sendEmptyMessageDelayed(HANDLER_BACKGROUND, 10);
            handler.sendEmptyMessageDelayed(HANDLER_SMS_1, 600);
            handler.sendEmptyMessageDelayed(HANDLER_SMS_2, 600);
            handler.sendEmptyMessageDelayed(HANDLER_TITLE, 800);
            handler.sendEmptyMessageDelayed(HANDLER_SUBTITLE, 1000);
        }
    }

    /**
     * Routes each delayed message to its animate method. A code that matches no case is ignored.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_PHONE:
                    animatePhone();
                    break;
                case HANDLER_PERSON:
                    animatePerson();
                    break;
                case HANDLER_BACKGROUND:
                    animateBackground();
                    break;
                case HANDLER_SMS_1:
                    animateMsg1();
                    break;
                case HANDLER_SMS_2:
                    animateMsg2();
                    break;
                case HANDLER_TITLE:
                    animateTitle();
                    break;
                case HANDLER_SUBTITLE:
                    animateSubtitle();
                    break;
            }
        }
    }

    /**
     * The phone slides in from 300 px to the right while fading from 10% to full opacity over 800
     * ms. Guide3Fragment moves its phone from the left instead.
     */
    private void animatePhone() {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(300F, 0F, 0F, 0F);
        translateAnimation.setDuration(800);
        translateAnimation.setInterpolator(BaseApplication.application, android.R.anim.decelerate_interpolator);
        translateAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
        alphaAnimation.setDuration(800);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(BaseApplication.application, android.R.anim.linear_interpolator);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        phoneView.setVisibility(View.VISIBLE);
        phoneView.startAnimation(animationSet);
    }

    /**
     * The person slides in from 800 px to the left with a fade, over 800 ms.
     */
    private void animatePerson() {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(-800F, 0F, 0F, 0F);
        translateAnimation.setDuration(800);
        translateAnimation.setInterpolator(BaseApplication.application, android.R.anim.decelerate_interpolator);
        translateAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(800);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(BaseApplication.application, android.R.anim.linear_interpolator);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        personView.setVisibility(View.VISIBLE);
        personView.startAnimation(animationSet);
    }

    /**
     * The background rises from 800 px below while fading in over 700 ms, both at a linear pace.
     */
    private void animateBackground() {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0F, 0F, 800F, 0F);
        translateAnimation.setDuration(700);
        translateAnimation.setInterpolator(BaseApplication.application, android.R.anim.linear_interpolator);
        translateAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(700);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(BaseApplication.application, android.R.anim.linear_interpolator);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        backgroundView.setVisibility(View.VISIBLE);
        backgroundView.startAnimation(animationSet);
    }

    /**
     * The first message slides in from 500 px to the left. The second comes from 500 px to the
     * right, and both start at 600 ms, so they arrive together from opposite sides.
     */
    private void animateMsg1() {
        Animation translateAnimation = new TranslateAnimation(-500F, 0F, 0F, 0F);
        translateAnimation.setDuration(800);
        translateAnimation.setInterpolator(BaseApplication.application, android.R.anim.decelerate_interpolator);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        msg1View.setVisibility(View.VISIBLE);
        msg1View.startAnimation(translateAnimation);
    }

    private void animateMsg2() {
        Animation translateAnimation = new TranslateAnimation(500F, 0F, 0F, 0F);
        translateAnimation.setDuration(800);
        translateAnimation.setInterpolator(BaseApplication.application, android.R.anim.decelerate_interpolator);
        translateAnimation.setFillAfter(true);
        // Made visible immediately before the animation starts, so the view appears together with
        // its slide.
        msg2View.setVisibility(View.VISIBLE);
        msg2View.startAnimation(translateAnimation);
    }

    /**
     * Title and subtitle use the same 600 ms slide-from-left and fade. Their 800 ms and 1000 ms
     * delays stagger them by 200 ms.
     */
    private void animateTitle() {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(-500F, 0F, 0F, 0F);
        translateAnimation.setDuration(600);
        translateAnimation.setInterpolator(BaseApplication.application, android.R.anim.decelerate_interpolator);
        translateAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(600);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(BaseApplication.application, android.R.anim.linear_interpolator);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        titleView.setVisibility(View.VISIBLE);
        titleView.startAnimation(animationSet);
    }

    private void animateSubtitle() {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(-500F, 0F, 0F, 0F);
        translateAnimation.setDuration(600);
        translateAnimation.setInterpolator(BaseApplication.application, android.R.anim.decelerate_interpolator);
        translateAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(600);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(BaseApplication.application, android.R.anim.linear_interpolator);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.startAnimation(animationSet);
    }

    /**
     * Registers the fragment itself as the next button's click listener. The button is the only
     * view given a listener here.
     */
    @Override
    public void bindListeners() {
        nextButton.setOnClickListener(this);
    }

    @Override
    public void handleClick(View v) {

        // The flag is saved first, so the guide is recorded as seen even when webActivity is null
        // and no callback runs.
        switch (v.getId()) {
            case R.id.tv_next:
                SPUtils.setHasCome(BaseApplication.application, true);
                if(webActivity != null) {
                    webActivity.clickedOnGuide4();
                }
                break;
        }
    }

    @Override
    protected void onPositiveClick(int what) {

    }

    @Override
    protected void onNegativeClick(int what) {

    }

    /**
     * Fragment transactions fade this page in on enter and out on exit.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        if (enter) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

        } else {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        }
    }

    /**
     * Returns false, unlike GuideFragment, which finishes the activity and returns true.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
