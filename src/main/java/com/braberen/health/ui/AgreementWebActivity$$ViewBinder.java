/*
 * Binds AgreementWebActivity's web view and progress bar fields by id with ButterKnife, and
 * returns an unbinder that later nulls both fields. No listeners are wired here, so unbinding only
 * clears the references.
 */
package com.braberen.health.ui;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.braberen.health.AdvancedWebView;
import com.braberen.health.R;

public class AgreementWebActivity$$ViewBinder<T extends AgreementWebActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder holds the target until unbind is called.
    AgreementWebActivity$$ViewBinder.InnerUnbinder unbinder = createUnbinder(target);

    View view;
    // A required lookup fails with the given description if the layout lacks the id.
    view = finder.findRequiredView(source, R.id.agreement_webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.agreement_webview, "field 'mWebView'");

    view = finder.findRequiredView(source, R.id.agreement_webview_progressBar, "field 'loading'");
    target.loading = finder.castView(view, R.id.agreement_webview_progressBar, "field 'loading'");

    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends AgreementWebActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A repeat call throws, since target is nulled after the first unbind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    protected void unbindViews(T target) {
      target.mWebView = null;
      target.loading = null;
    }
  }
}
