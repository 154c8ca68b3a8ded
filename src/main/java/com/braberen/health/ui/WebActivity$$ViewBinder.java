/*
 * Binds a WebActivity's views to its fields, sends clicks on most of them to its single onClick
 * method, and undoes all of this on unbind. bind looks up each required view in source, casts it
 * to the field's type and assigns it to the target. For each clickable view it also stores the
 * view on an InnerUnbinder, so the listener can be removed later without going through the
 * activity's fields. The returned unbinder holds the target until unbind, which nulls every bound
 * field and detaches every listener. unbind may be called only once.
 */
package com.braberen.health.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.braberen.health.R;

/**
 * T is the activity whose fields are assigned directly, so those fields must be visible from this
 * package.
 */
public class WebActivity$$ViewBinder<T extends com.braberen.health.ui.WebActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so that each clickable view can be recorded on it as soon as
    // it is found; createUnbinder lets a subclass supply its own InnerUnbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws when the id is not in source, and the description string names the
    // field in that error; status_bar_view is assigned without castView, so its field takes the
    // view as found.
    target.status_bar_view = finder.findRequiredView(source, R.id.status_bar_view, "field 'status_bar_view'");
    // castView casts to the field's declared type and names the field in the error if the view has
    // another class.
    target.v_overlap = finder.castView(finder.findRequiredView(source, R.id.v_overlap, "field 'v_overlap'"), R.id.v_overlap, "field 'v_overlap'");
    // One local view variable is reused for every clickable lookup, so it can be cast into the
    // field and also kept on the unbinder.
    view = finder.findRequiredView(source, R.id.share_btn, "field 'share_btn' and method 'onClick'");
    target.share_btn = finder.castView(view, R.id.share_btn, "field 'share_btn'");
    unbinder.shareBtnView = view;
    // DebouncingOnClickListener ignores further clicks until its reset has been posted to the main
    // thread, so a rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view shares target.onClick, which has to tell them apart by the view it
        // receives.
        target.onClick(p0);
      }
    });
    target.mRgRoot = finder.castView(finder.findRequiredView(source, R.id.rg_root, "field 'mRgRoot'"), R.id.rg_root, "field 'mRgRoot'");
    view = finder.findRequiredView(source, R.id.home_tab, "field 'mHomeTab' and method 'onClick'");
    target.mHomeTab = finder.castView(view, R.id.home_tab, "field 'mHomeTab'");
    unbinder.homeTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.msg_tab, "field 'mMsgTab' and method 'onClick'");
    target.mMsgTab = finder.castView(view, R.id.msg_tab, "field 'mMsgTab'");
    unbinder.msgTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mine_tab, "field 'mMineTab' and method 'onClick'");
    target.mMineTab = finder.castView(view, R.id.mine_tab, "field 'mMineTab'");
    unbinder.mineTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.change_env, "field 'change_env' and method 'onClick'");
    target.change_env = finder.castView(view, R.id.change_env, "field 'change_env'");
    unbinder.changeEnvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mall_tab, "field 'mMallTab' and method 'onClick'");
    target.mMallTab = finder.castView(view, R.id.mall_tab, "field 'mMallTab'");
    unbinder.mallTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.baike_tab, "field 'mBaikeTab' and method 'onClick'");
    target.mBaikeTab = finder.castView(view, R.id.baike_tab, "field 'mBaikeTab'");
    unbinder.baikeTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_error, "field 'mRlError' and method 'onClick'");
    target.mRlError = finder.castView(view, R.id.rl_error, "field 'mRlError'");
    unbinder.rlErrorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTitle = finder.castView(finder.findRequiredView(source, R.id.title, "field 'mTitle'"), R.id.title, "field 'mTitle'");
    target.tv_current_env_url = finder.castView(finder.findRequiredView(source, R.id.tv_current_env_url, "field 'tv_current_env_url'"), R.id.tv_current_env_url, "field 'tv_current_env_url'");
    target.mToolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.home_name, "field 'mHomeName' and method 'onClick'");
    target.mHomeName = finder.castView(view, R.id.home_name, "field 'mHomeName'");
    unbinder.homeNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.back, "field 'mBack' and method 'onClick'");
    target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
    unbinder.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLlRgRoot = finder.castView(finder.findRequiredView(source, R.id.rl_rg_root, "field 'mLlRgRoot'"), R.id.rl_rg_root, "field 'mLlRgRoot'");
    target.mRlContent = finder.castView(finder.findRequiredView(source, R.id.rl_content, "field 'mRlContent'"), R.id.rl_content, "field 'mRlContent'");
    target.mTvLoading = finder.castView(finder.findRequiredView(source, R.id.loading, "field 'mTvLoading'"), R.id.loading, "field 'mTvLoading'");
    view = finder.findRequiredView(source, R.id.rl_search, "field 'mSearch' and method 'onClick'");
    target.mSearch = finder.castView(view, R.id.rl_search, "field 'mSearch'");
    unbinder.searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.scan, "field 'mScan' and method 'onClick'");
    target.mScan = finder.castView(view, R.id.scan, "field 'mScan'");
    unbinder.scanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mProgressBar = finder.castView(finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'"), R.id.progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.rl_setting, "field 'mRlSetting' and method 'onClick'");
    target.mRlSetting = finder.castView(view, R.id.rl_setting, "field 'mRlSetting'");
    unbinder.settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // rg_scan has a click handler but no field, so the unbinder holds the only reference needed to
    // remove its listener.
    view = finder.findRequiredView(source, R.id.rg_scan, "method 'onClick'");
    unbinder.rgScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The caller keeps this unbinder to release the bindings later.
    return unbinder;
  }

  /**
   * Each bind call gets a new unbinder, so every binding is released on its own.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target and each view that was given a click listener; bind fills in the view fields
   * before returning it.
   */
  protected static class InnerUnbinder<T extends com.braberen.health.ui.WebActivity> implements Unbinder {
    /**
     * Set to null by unbind, and that null marks the bindings as already cleared.
     */
    private T target;

    /**
     * Package-visible so that bind can assign it directly.
     */
    View shareBtnView;

    View homeTabView;

    View msgTabView;

    View mineTabView;

    View changeEnvView;

    View mallTabView;

    View baikeTabView;

    View rlErrorView;

    View homeNameView;

    View backView;

    View searchView;

    View scanView;

    View settingView;

    View rgScanView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws instead of clearing again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // Clearing runs before target is set to null because clearTarget works on the target
      // reference.
      clearTarget(target);
      target = null;
    }

    /**
     * Detaches each stored listener so the views stop calling into the activity, and nulls each
     * bound field; for rgScanView only the listener is cleared, because no field refers to it. A
     * subclass can override this to clear more.
     */
    protected void clearTarget(T target) {
      target.status_bar_view = null;
      target.v_overlap = null;
      // The listener is removed through the unbinder's own reference, not through
      // target.share_btn, so it does not depend on the activity's field still holding that view.
      shareBtnView.setOnClickListener(null);
      target.share_btn = null;
      target.mRgRoot = null;
      homeTabView.setOnClickListener(null);
      target.mHomeTab = null;
      msgTabView.setOnClickListener(null);
      target.mMsgTab = null;
      mineTabView.setOnClickListener(null);
      target.mMineTab = null;
      changeEnvView.setOnClickListener(null);
      target.change_env = null;
      mallTabView.setOnClickListener(null);
      target.mMallTab = null;
      baikeTabView.setOnClickListener(null);
      target.mBaikeTab = null;
      rlErrorView.setOnClickListener(null);
      target.mRlError = null;
      target.mTitle = null;
      target.tv_current_env_url = null;
      target.mToolbar = null;
      homeNameView.setOnClickListener(null);
      target.mHomeName = null;
      backView.setOnClickListener(null);
      target.mBack = null;
      target.mLlRgRoot = null;
      target.mRlContent = null;
      target.mTvLoading = null;
      searchView.setOnClickListener(null);
      target.mSearch = null;
      scanView.setOnClickListener(null);
      target.mScan = null;
      target.mProgressBar = null;
      settingView.setOnClickListener(null);
      target.mRlSetting = null;
      rgScanView.setOnClickListener(null);
    }
  }
}
