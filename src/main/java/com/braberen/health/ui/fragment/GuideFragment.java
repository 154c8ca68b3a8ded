/*
 * Hosts the guide pages in a ViewPager paired with a fixed indicator through IndicatorViewPager.
 * GuideAdapter creates a fragment for each pager position and stores it in a field. The scroll
 * listener reads those fields to start a page's animation before it settles. The same listener
 * hides the indicator as the user reaches the last page.
 */
package com.braberen.health.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.braberen.health.BaseApplication;
import com.braberen.health.R;
import com.braberen.health.utils.BaseFragment;

public class GuideFragment extends BaseFragment {

    /**
     * Used both as the adapter's page count and as the offscreen limit.
     */
    private int pageCount = 3;

    private ViewPager viewPager;
    private FixedIndicatorView indicator;

    private Guide1Fragment guide1Fragment;
    private Guide2Fragment guide2Fragment;
    private Guide3Fragment guide3Fragment;

    /**
     * 获取 GuideFragment 实例
     */
    public static GuideFragment newInstance() {
        Bundle args = new Bundle();
        GuideFragment fragment = new GuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        viewPager = view.findViewById(R.id.viewPager);
        // A limit of 3 with 3 pages keeps every page's fragment alive, so the stored guide fields
        // keep pointing at live fragments.
        viewPager.setOffscreenPageLimit(pageCount);
        indicator = view.findViewById(R.id.guide_indicator);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        indicatorViewPager.setAdapter(new GuideAdapter(getChildFragmentManager()));
        return view;
    }

    @Override
    public void initData() {
    }

    @Override
    public void bindListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // With pageCount 3, the indicator hides at position 2, or at position 1 once the
                // offset passes 0.5, meaning more than halfway to the last page. In every other
                // case it is shown.
                if (position == pageCount - 1 || (position == pageCount - 2 && positionOffset > 0.5))
                    indicator.setVisibility(View.GONE);
                else
                    indicator.setVisibility(View.VISIBLE);

                // Dragging from page 0 more than 70% of the way starts Guide3Fragment at position
                // 1. Dragging from page 1 more than 70% starts Guide1Fragment at position 2. Any
                // exception, such as a field still null, is ignored so scrolling continues.
                try {
                    // 到达一定程度时才开始动画
                    if (position == 0 && positionOffset > 0.7)
                        guide3Fragment.startAnimations();
                    if (position == 1 && positionOffset > 0.7)
                        guide1Fragment.startAnimations();
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
            }
        });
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

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        if (enter) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

        } else {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        }
    }

    /**
     * Back leaves the guide entirely by finishing the host activity, and returns true.
     */
    @Override
    public boolean onBackPressed() {
        activity.finish();
        return true;
    }

    private class GuideAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public GuideAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {

            // Reuses convertView when the indicator passes one in. Otherwise it inflates
            // tab_guide.
            if (convertView == null)
                convertView = LayoutInflater.from(BaseApplication.application).inflate(R.layout.tab_guide, container, false);

            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {

            // Position order: 0 shows Guide2, 1 shows Guide3, 2 shows Guide1. Each call stores the
            // new instance in its field so onPageScrolled can reach it.
            switch (position) {
                case 2:
                    guide1Fragment = Guide1Fragment.newInstance();
                    return guide1Fragment;
                case 1:
                    guide3Fragment = Guide3Fragment.newInstance();
                    return guide3Fragment;
                case 0:
                default:
                    guide2Fragment = Guide2Fragment.newInstance();
                    return guide2Fragment;
            }
        }
    }
}
