/*
 * Runs a staged entrance animation for one guide page once its view exists and it is visible to
 * the user. Two lifecycle hooks, onViewCreated and setUserVisibleHint, both call
 * startGuideAnimation. That method checks the inherited viewCreated and visibleToUser flags and
 * then calls startAnimations. startAnimations posts seven delayed messages to a private Handler,
 * and each message starts one slide or fade on a view looked up in inflateView. The started flag
 * limits the sequence to one run per fragment instance, even though GuideFragment can also call
 * startAnimations directly while the pager is being dragged.
 */
package com.braberen.health.ui.fragment;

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

import com.braberen.health.BaseApplication;
import com.braberen.health.R;

public class Guide3Fragment extends BaseGuideFragment {

    /**
     * Message codes for MyHandler. Each value selects one animate method, so the values only need
     * to differ from each other within this class.
     */
    private final int HANDLER_PHONE = 1;
    private final int HANDLER_PERSON = 2;
    private final int HANDLER_BACKGROUND = 3;
    private final int HANDLER_MONEY = 4;
    private final int HANDLER_TIP = 5;
    private final int HANDLER_TITLE = 6;
    private final int HANDLER_SUBTITLE = 7;

    private View phoneView;
    private View personView;
    private View backgroundView;
    private View moneyView;
    private View tip1View;
    private View tip2View;
    private View titleView;
    private View subtitleView;

    /**
     * Set on the first startAnimations call and never cleared, so every later call, whether from
     * the lifecycle or from the pager, does nothing.
     */
    private boolean started = false;
    /**
     * Created lazily by startAnimations. The no-argument Handler constructor binds it to the
     * looper of the thread that makes that first call.
     */
    private MyHandler handler;

    /**
     * 获取 Guide3Fragment 实例
     */
    public static Guide3Fragment newInstance() {
        Bundle args = new Bundle();
        Guide3Fragment fragment = new Guide3Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_guide3, container, false);
        backgroundView = view.findViewById(R.id.iv_bg);
        phoneView = view.findViewById(R.id.iv_phone);
        tip2View = view.findViewById(R.id.iv_tip2);
        moneyView = view.findViewById(R.id.iv_money);
        personView = view.findViewById(R.id.iv_person);
        tip1View = view.findViewById(R.id.iv_tip1);
        titleView = view.findViewById(R.id.tv_title);
        subtitleView = view.findViewById(R.id.tv_subtitle);
        return view;
    }

    @Override
    public void initData() {
    }

    /**
     * The view exists at this point, so this hook handles the case where the page was already
     * marked visible before its view was created.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startGuideAnimation();
    }

    /**
     * Handles the opposite order, where the hint arrives after the view exists.
     * startGuideAnimation still does nothing until viewCreated is true.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser)
            startGuideAnimation();
    }

    /**
     * Both flags must be true. If either is false nothing happens, and the other hook tries again
     * when it runs.
     */
    private void startGuideAnimation() {
        if (viewCreated && visibleToUser)
            startAnimations();
    }

    /**
     * Public so the pager's scroll listener can start the sequence early. The started check makes
     * any repeated call harmless.
     */
    public void startAnimations() {
        if (!started) {
            started = true;

            if (handler == null)
                handler = new MyHandler();

            // Delays are in milliseconds from this call: phone and background at 10, person at
            // 500, money and tips at 600, title at 800, subtitle at 1000. The subtitle animation
            // lasts 600 ms, so the last motion ends about 1600 ms after the start.
            handler.sendEmptyMessageDelayed(HANDLER_PHONE, 10);
            handler.sendEmptyMessageDelayed(HANDLER_PERSON, 500);
            handler.sendEmptyMessageDelayed(HANDLER_BACKGROUND, 10);
            handler.sendEmptyMessageDelayed(HANDLER_MONEY, 600);
            handler.sendEmptyMessageDelayed(HANDLER_TIP, 600);
            handler.sendEmptyMessageDelayed(HANDLER_TITLE, 800);
            handler.sendEmptyMessageDelayed(HANDLER_SUBTITLE, 1000);
        }
    }

    /**
     * Dispatches each delayed message to its animate method on the handler's thread. A code that
     * matches no case is ignored.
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
                case HANDLER_MONEY:
                    animateMoney();
                    break;
                case HANDLER_TIP:
                    animateTips();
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
     * The phone slides in from the left while fading from 10% to full opacity, both over 800 ms.
     */
    private void animatePhone() {
        AnimationSet animationSet = new AnimationSet(true);
        // The arguments are fromX, toX, fromY, toY in pixels, measured from the view's laid-out
        // position. The view starts 600 px to the left and ends at its normal place.
        TranslateAnimation translateAnimation = new TranslateAnimation(-600F, 0F, 0F, 0F);
        translateAnimation.setDuration(800);
        translateAnimation.setInterpolator(BaseApplication.application, android.R.anim.decelerate_interpolator);
        // Keeps the view at its end state after the 800 ms instead of letting it jump back to the
        // start values.
        translateAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
        alphaAnimation.setDuration(800);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(BaseApplication.application, android.R.anim.linear_interpolator);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        // The view is made visible immediately before the animation starts, so it appears together
        // with the animation.
        phoneView.setVisibility(View.VISIBLE);
        phoneView.startAnimation(animationSet);
    }

    private void animatePerson() {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(300F, 0F, 0F, 0F);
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
     * The background rises from 800 px below while fading in, both over 700 ms at a linear pace.
     */
    private void animateBackground() {
        AnimationSet animationSet = new AnimationSet(true);
        // Only Y changes here (800 to 0), unlike the horizontal slides used for the other views.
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
     * A plain slide from 500 px to the left over 800 ms, with no fade.
     */
    private void animateMoney() {
        Animation translateAnimation = new TranslateAnimation(-500F, 0F, 0F, 0F);
        translateAnimation.setDuration(800);
        translateAnimation.setInterpolator(BaseApplication.application, android.R.anim.decelerate_interpolator);
        translateAnimation.setFillAfter(true);
        moneyView.setVisibility(View.VISIBLE);
        moneyView.startAnimation(translateAnimation);
    }

    /**
     * Both tip views slide in from 500 px to the right over 800 ms.
     */
    private void animateTips() {
        Animation translateAnimation = new TranslateAnimation(500F, 0F, 0F, 0F);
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
        tip1View.setVisibility(View.VISIBLE);
        tip2View.setVisibility(View.VISIBLE);
        // One Animation instance drives both views, so the two tips move in lockstep on the same
        // timeline.
        tip1View.startAnimation(translateAnimation);
        tip2View.startAnimation(translateAnimation);
    }

    /**
     * Title and subtitle use the same 600 ms slide-from-left and fade. Only their delays differ
     * (800 ms and 1000 ms), which staggers them by 200 ms.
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

    @Override
    public void bindListeners() {

    }

    @Override
    public void handleClick(View v) {

    }

    @Override
    protected void onPositiveClick(int what) {

    }

    @Override
    protected void onNegativeClick(int what) {

    }

    /**
     * Fragment transactions fade this page in when it enters and fade it out when it leaves.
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
     * Returns false. GuideFragment's version, by contrast, finishes the activity and returns true.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
