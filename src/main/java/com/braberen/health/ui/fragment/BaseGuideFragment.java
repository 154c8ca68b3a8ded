/*
 * Base fragment for guide screens. It gives empty versions of the BaseFragment hooks and adds one
 * shared helper that makes a view bob up and down. Subclasses call startBounceAnimation on a view
 * to get a short lift followed by a long, continuous oscillation.
 */
package com.braberen.health.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.braberen.health.BaseApplication;
import com.braberen.health.utils.BaseFragment;

public class BaseGuideFragment extends BaseFragment{

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view of its own.
        return null;
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void handleClick(View view) {

    }

    protected void startBounceAnimation(final View view) {
        // This constructor takes absolute pixel deltas, so the first phase lifts the view 10 px
        // over 500 ms; setFillAfter keeps it at -10 when the phase ends.
        final Animation inAnim = new TranslateAnimation(0, 0, 0, -10);
        inAnim.setDuration(500);
        inAnim.setInterpolator(BaseApplication.application, android.R.anim.linear_interpolator);
        inAnim.setFillAfter(true);
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The second phase starts at the -10 left by the first phase, so there is no jump.
                // It swings to +10 and back every 1200 ms, reversing on each repeat, for 5000
                // repeats.
                Animation outAnim = new TranslateAnimation(0, 0, -10, 10);
                outAnim.setDuration(1200);
                outAnim.setRepeatCount(5000);
                outAnim.setRepeatMode(Animation.REVERSE);
                outAnim.setInterpolator(BaseApplication.application,android.R.anim.linear_interpolator);
                outAnim.setFillAfter(true);
                view.startAnimation(outAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(inAnim);
    }

    @Override
    protected void onPositiveClick(int requestCode) {

    }

    @Override
    protected void onNegativeClick(int requestCode) {

    }
}
