/*
 * Plays a timed entrance sequence on the first guide page and finishes the guide when its next
 * button is tapped. inflateView looks up the views. The sequence starts only when both readiness
 * flags are true, triggered through startIfReady by whichever of onViewCreated or
 * setUserVisibleHint comes last. startAnimations posts seven delayed messages to MyHandler, which
 * dispatches each message code to one animate method, and animationsStarted limits this to one run
 * per instance. The host activity captured in onAttach receives the next-button click.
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

import com.braberen.health.BaseApplication;
import com.braberen.health.R;
import com.braberen.health.shadowhelper.ShadowConfig;
import com.braberen.health.shadowhelper.ShadowHelper;
import com.braberen.health.ui.WebActivity;
import com.braberen.health.utils.DensityUtil;
import com.braberen.health.utils.SPUtils;

public class Guide1Fragment extends BaseGuideFragment {

    private View bgView;
    private View phoneView;
    private View messageView;
    private View messageListView;
    private View personView;
    private View titleView;
    private View subtitleView;
    private MyHandler handler;
    private TextView nextButton;
    /**
     * Host activity set in onAttach; handleClick null-checks it before calling into it.
     */
    private WebActivity guideHost;
    private View tip1View;

    /**
     * Built with the no-argument Handler constructor, so it delivers on the thread whose Looper
     * was current when startAnimations created it. Codes 1 to 7 each map to one animate method,
     * and any other code is ignored.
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
                    animateTip1();
                    break;
                case 5:
                    animateMessageList();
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the hosting activity is not a WebActivity, so this
        // fragment can only be attached to that activity.
        guideHost = (WebActivity) context;
    }

    public static Guide1Fragment newInstance() {
        final Bundle args = new Bundle();
        final Guide1Fragment fragment = new Guide1Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.fragment_guide1, container, false);
        bgView = mRoot.findViewById(R.id.iv_bg);
        phoneView = mRoot.findViewById(R.id.iv_phone);
        tip1View = mRoot.findViewById(R.id.iv_tip1);
        messageView = mRoot.findViewById(R.id.iv_msg);
        messageListView = mRoot.findViewById(R.id.iv_list);
        personView = mRoot.findViewById(R.id.iv_person);
        titleView = mRoot.findViewById(R.id.tv_title);
        subtitleView = mRoot.findViewById(R.id.tv_subtitle);
        nextButton = mRoot.findViewById(R.id.tv_next);

        // Gradient fill with a drop shadow for the next button: a 23dp corner radius and a 5dp
        // downward offset, both converted to pixels by DensityUtil, and no horizontal offset.
        ShadowConfig.Builder builder = new ShadowConfig.Builder()
                .setShadowColor(Color.parseColor("#55dde2fe"))
                .setColors(new int[]{0xff7ca5ff, 0xff6f84f7})
                .setCornerRadius(DensityUtil.dip2px(23))
                .setShadowDx(0)
                .setShadowDy(DensityUtil.dip2px(5));
        ShadowHelper.applyShadow(nextButton, builder);
        return mRoot;
    }

    /**
     * Guards startAnimations so the messages are posted only once; nothing resets it, so a later
     * return to this page does not replay the sequence.
     */
    private boolean animationsStarted = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Handles the case where the page was already marked visible before its view existed.
        startIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change to visible can start the sequence; becoming hidden is ignored here.
        if(isVisibleToUser){
            startIfReady();
        }
    }

    private void startIfReady(){
        // Both inherited flags must be true, and each of the two callers supplies one half of this
        // condition, so the check passes on whichever call comes second.
        if(viewCreated && visibleToUser){
            startAnimations();
        }
    }

    /**
     * Schedules the steps relative to the moment of the call: phone and background at 10 ms,
     * person at 500 ms, tip and message list at 600 ms, title at 800 ms, subtitle at 1000 ms.
     * Messages with equal delays are delivered in the order they were posted, so code 4 (tip) runs
     * before code 5 at 600 ms. Because this method is public, a direct call skips startIfReady,
     * and the caller must make sure the views are already inflated.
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
     * Slides the phone in from 600 px left of its layout position while fading it from 10% to full
     * opacity over 800 ms. Visibility is set before startAnimation so the view is drawn while the
     * animation runs.
     */
    private void animatePhone(){
        AnimationSet set = new AnimationSet(true);
        // Offsets are absolute pixels, with x going from -600 to 0 and y staying at 0, so the
        // travel distance does not scale with screen density.
        Animation translateAnimation= new TranslateAnimation(-600, 0, 0, 0);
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
     * Same fade-and-slide pattern as the phone, but entering from 300 px right and starting fully
     * transparent; it runs from 500 ms to 1300 ms.
     */
    private void animatePerson(){
        AnimationSet set = new AnimationSet(true);
        Animation translateAnimation= new TranslateAnimation(300, 0, 0, 0);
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
     * Moves the background up from 800 px below its position while fading it in over 700 ms,
     * starting at 10 ms together with the phone.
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
     * A plain slide with no fade, from 500 px left over 800 ms.
     */
    private void animateTip1(){
        Animation translateAnimation= new TranslateAnimation(-500, 0, 0, 0);
        translateAnimation.setDuration(800);
        translateAnimation.setInterpolator(BaseApplication.application, android.R.anim.decelerate_interpolator);
        translateAnimation.setFillAfter(true);

        tip1View.setVisibility(View.VISIBLE);
        tip1View.startAnimation(translateAnimation);
    }

    /**
     * Title and subtitle use identical 600 ms slide-and-fade animations from 500 px left; only
     * their start times (800 ms and 1000 ms) differ, which staggers them by 200 ms.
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
     * Starts at 1000 ms and ends at 1600 ms, the last step to finish.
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

    /**
     * One TranslateAnimation instance is started on both the message view and the list view, so
     * both slide in from 500 px right together over 800 ms.
     */
    private void animateMessageList(){
        Animation translateAnimation= new TranslateAnimation(500, 0, 0, 0);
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
        messageListView.setVisibility(View.VISIBLE);
        messageView.startAnimation(translateAnimation);
        messageListView.startAnimation(translateAnimation);
    }

    public boolean isNavigationEnabled() {
        return false;
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {
        nextButton.setOnClickListener(this);
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // The SPUtils flag is written before the host is notified, so it is stored even
                // when guideHost is null.
                SPUtils.setHasCome(BaseApplication.application, true);
                if (guideHost != null)
                    guideHost.clickedOnGuide4();
                break;
        }
    }

    @Override
    protected void onPositiveClick(int requestCode) {

    }

    @Override
    protected void onNegativeClick(int requestCode) {

    }

    /**
     * Fragment transitions fade in on enter and fade out on exit; transit and nextAnim are not
     * consulted.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if(enter) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        } else {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        }
    }
}
