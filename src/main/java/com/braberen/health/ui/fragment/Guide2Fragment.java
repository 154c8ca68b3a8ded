/*
 * Plays a timed entrance sequence on the second guide page, using the same start logic as the
 * first page but with no clickable controls. inflateView looks up the animated views. The sequence
 * starts once both readiness flags hold, triggered by whichever of onViewCreated or
 * setUserVisibleHint comes last. startAnimations posts seven delayed messages that MyHandler
 * dispatches to the animate methods, and animationsStarted limits this to one run per instance.
 * onResume hides the navigation bar each time the page resumes.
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
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.braberen.health.BaseApplication;
import com.braberen.health.R;

public class Guide2Fragment extends BaseGuideFragment {

    private View bgView;
    private View phoneView;
    private View messageView;
    private View personView;
    private View tip1View;
    private View tip2View;
    private View titleView;
    private View subtitleView;
    private MyHandler handler;

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume rather than once, so the navigation bar is hidden again whenever
        // the fragment returns to the foreground.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
    }

    /**
     * Computes 1 - e^(-x/decay) * cos(frequency * x), an oscillation around 1 that shrinks over
     * time. With decay 0.3 and frequency 6: x=0 gives 0; x=0.5 gives 1 + 0.189 * 0.990, about
     * 1.19, which overshoots; x=1 gives 1 - 0.036 * 0.960, about 0.97.
     */
    class MyBounceInterpolator implements Interpolator {
        double decay = 0.3f;
        double frequency = 6.0d;

        public MyBounceInterpolator(double decay, double frequency){
            this.decay = decay;
            this.frequency = frequency;
        }

        /**
         * Keeps the field defaults of decay 0.3 and frequency 6.
         */
        public MyBounceInterpolator(){

        }

        @Override
        public float getInterpolation(float x) {
            double raw=-1.0d*Math.pow(Math.E,-1*x/decay)*Math.cos(frequency*x);
            raw+=1.0d;
            return (float) raw;
        }

    }

    /**
     * Created lazily in startAnimations on the calling thread's Looper. Codes 1 to 7 each map to
     * one animate method, and other codes are ignored.
     */
    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    animatePhone();
                    break;
                case 2:
                    animatePerson();
                    break;
                case 3:
                    animateBackground();
                    break;
                case 4:
                    animateMessages();
                    break;
                case 5:
                    animateTip1();
                    break;
                case 6:
                    animateTitle();
                    break;
                case 7:
                    animateSubtitle();
                    break;
            }
        }
    }

    public static Guide2Fragment newInstance() {
        final Bundle args = new Bundle();
        final Guide2Fragment fragment = new Guide2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.fragment_guide2, container, false);
        bgView = mRoot.findViewById(R.id.iv_bg);
        phoneView = mRoot.findViewById(R.id.iv_phone);
        tip1View = mRoot.findViewById(R.id.iv_tip1);
        messageView = mRoot.findViewById(R.id.iv_msg);
        tip2View = mRoot.findViewById(R.id.iv_tip2);
        personView = mRoot.findViewById(R.id.iv_person);
        titleView = mRoot.findViewById(R.id.tv_title);
        subtitleView = mRoot.findViewById(R.id.tv_subtitle);
        return mRoot;
    }

    /**
     * Never reset, so the delayed messages are posted at most once per instance and returning to
     * the page does not replay them.
     */
    private boolean animationsStarted = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Handles the case where the page was already visible before its view was created.
        startIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible can start the sequence; becoming hidden does nothing here.
        if(isVisibleToUser){
            startIfReady();
        }
    }

    private void startIfReady(){
        // Both inherited flags must be true; each caller supplies one half, so the second of the
        // two calls starts the sequence.
        if(viewCreated && visibleToUser){
            startAnimations();
        }
    }

    /**
     * Timing: phone and background at 10 ms, person at 500 ms, messages and then tip 1 at 600 ms
     * (equal delays run in posting order), title at 800 ms, subtitle at 1000 ms. Being public, a
     * direct call skips the readiness check, so the views must already be inflated.
     */
    public void startAnimations(){
        if(!animationsStarted){
            animationsStarted = true;

            if(handler == null){
                handler = new MyHandler();
            }
            handler.sendEmptyMessageDelayed(1, 10);
            handler.sendEmptyMessageDelayed(2, 500);
            handler.sendEmptyMessageDelayed(3, 10);
            handler.sendEmptyMessageDelayed(4, 600);
            handler.sendEmptyMessageDelayed(5, 600);
            handler.sendEmptyMessageDelayed(6, 800);
            handler.sendEmptyMessageDelayed(7, 1000);
        }
    }

    /**
     * Phone slides in from 300 px right, in absolute pixels, while fading from 10% to full opacity
     * over 800 ms; visibility is set first so the view is drawn during the animation.
     */
    private void animatePhone(){
        AnimationSet set = new AnimationSet(true);
        Animation translateAnimation= new TranslateAnimation(300, 0, 0, 0);
        translateAnimation.setDuration(800);
        translateAnimation.setInterpolator(BaseApplication.application, android.R.anim.decelerate_interpolator);
        translateAnimation.setFillAfter(true);

        Animation alphaAnimation= new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(800);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(BaseApplication.application, android.R.anim.linear_interpolator);
        set.addAnimation(alphaAnimation);

        set.addAnimation(translateAnimation);
        phoneView.setVisibility(View.VISIBLE);
        phoneView.startAnimation(set);
    }

    /**
     * Person enters from 800 px left while fading in from fully transparent, running from 500 ms
     * to 1300 ms.
     */
    private void animatePerson(){
        AnimationSet set = new AnimationSet(true);
        Animation translateAnimation= new TranslateAnimation(-800, 0, 0, 0);
        translateAnimation.setDuration(800);
        translateAnimation.setInterpolator(BaseApplication.application, android.R.anim.decelerate_interpolator);
        translateAnimation.setFillAfter(true);

        Animation alphaAnimation= new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(800);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(BaseApplication.application, android.R.anim.linear_interpolator);
        set.addAnimation(alphaAnimation);

        set.addAnimation(translateAnimation);

        personView.setVisibility(View.VISIBLE);
        personView.startAnimation(set);
    }

    /**
     * Background rises from 800 px below while fading in over 700 ms, starting together with the
     * phone at 10 ms.
     */
    private void animateBackground(){
        AnimationSet set = new AnimationSet(true);
        Animation translateAnimation= new TranslateAnimation(0, 0, 800, 0);
        translateAnimation.setDuration(700);
        translateAnimation.setInterpolator(BaseApplication.application, android.R.anim.linear_interpolator);
        translateAnimation.setFillAfter(true);

        Animation alphaAnimation= new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(700);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(BaseApplication.application, android.R.anim.linear_interpolator);
        set.addAnimation(alphaAnimation);

        set.addAnimation(translateAnimation);

        bgView.setVisibility(View.VISIBLE);
        bgView.startAnimation(set);
    }

    /**
     * One TranslateAnimation instance drives both the message view and tip 2, so they slide in
     * from 500 px left together over 800 ms.
     */
    private void animateMessages(){
        Animation translateAnimation= new TranslateAnimation(-500, 0, 0, 0);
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

        messageView.setVisibility(View.VISIBLE);
        tip2View.setVisibility(View.VISIBLE);
        messageView.startAnimation(translateAnimation);
        tip2View.startAnimation(translateAnimation);
    }

    /**
     * Plain slide from 500 px right over 800 ms with no fade, entering from the side opposite the
     * messages.
     */
    private void animateTip1(){
        Animation translateAnimation= new TranslateAnimation(500, 0, 0, 0);
        translateAnimation.setDuration(800);
        translateAnimation.setInterpolator(BaseApplication.application, android.R.anim.decelerate_interpolator);
        translateAnimation.setFillAfter(true);

        tip1View.setVisibility(View.VISIBLE);
        tip1View.startAnimation(translateAnimation);
    }

    /**
     * Title and subtitle share the same 600 ms slide-and-fade from 500 px left; their start times
     * of 800 ms and 1000 ms stagger them by 200 ms.
     */
    private void animateTitle(){
        AnimationSet set = new AnimationSet(true);
        Animation translateAnimation= new TranslateAnimation(-500, 0, 0, 0);
        translateAnimation.setDuration(600);
        translateAnimation.setInterpolator(BaseApplication.application, android.R.anim.decelerate_interpolator);
        translateAnimation.setFillAfter(true);

        Animation alphaAnimation= new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(600);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(BaseApplication.application, android.R.anim.linear_interpolator);
        set.addAnimation(alphaAnimation);

        set.addAnimation(translateAnimation);

        titleView.setVisibility(View.VISIBLE);
        titleView.startAnimation(set);
    }

    /**
     * Ends at 1600 ms, the last step of the sequence.
     */
    private void animateSubtitle(){
        AnimationSet set = new AnimationSet(true);
        Animation translateAnimation= new TranslateAnimation(-500, 0, 0, 0);
        translateAnimation.setDuration(600);
        translateAnimation.setInterpolator(BaseApplication.application, android.R.anim.decelerate_interpolator);
        translateAnimation.setFillAfter(true);

        Animation alphaAnimation= new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(600);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(BaseApplication.application, android.R.anim.linear_interpolator);
        set.addAnimation(alphaAnimation);

        set.addAnimation(translateAnimation);

        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.startAnimation(set);
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void handleClick(View v) {

    }

    @Override
    protected void onPositiveClick(int requestCode) {

    }

    @Override
    protected void onNegativeClick(int requestCode) {

    }

    /**
     * Fades in when entering and out when leaving, regardless of transit or nextAnim.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if(enter) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        } else {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        }
    }

    /**
     * Constant false; no state of this page changes it.
     */
    public boolean isNavigationEnabled() {
        return false;
    }
}
