/*
 * Looks up the three text views of an AgreementConfirmView by id and stores them in its fields. It
 * sends clicks on the two buttons to the view's cancel and ok handlers and returns an unbinder
 * that later clears those fields and listeners.
 */
package com.braberen.health.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.braberen.health.R;

public class AgreementConfirmView$$ViewBinder<T extends com.braberen.health.ui.AgreementConfirmView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with this description if the id is absent, so the layout must hold
    // all three ids.
    view = finder.findRequiredView(source, R.id.custom_dialog_btn_negative, "field 'btnNegative' and method 'onClickCancel'");
    target.btnNegative = finder.castView(view, R.id.custom_dialog_btn_negative, "field 'btnNegative'");
    // The raw view is kept so that unbinding can still remove its listener after the field is
    // nulled.
    unbinder.cancelView = view;
    // The debouncing listener ignores a click that follows too soon after one it handled, so a
    // quick double tap runs onClickCancel once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
    view = finder.findRequiredView(source, R.id.custom_dialog_btn_positive, "field 'btnPositive' and method 'OnClickOk'");
    target.btnPositive = finder.castView(view, R.id.custom_dialog_btn_positive, "field 'btnPositive'");
    unbinder.okView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickOk();
      }
    });
    view = finder.findRequiredView(source, R.id.custom_dialog_text, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.custom_dialog_text, "field 'tvContent'");
    return unbinder;
  }

  /**
   * Protected, so a subclass binder can supply its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends com.braberen.health.ui.AgreementConfirmView> implements Unbinder {
    private T target;

    View cancelView;

    View okView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // A second unbind throws, because the target is nulled after the first one.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      this.target = null;
    }

    /**
     * Removes the click listeners before nulling the fields, using the views kept during bind.
     */
    protected void clearViews(T target) {
      cancelView.setOnClickListener(null);
      target.btnNegative = null;
      okView.setOnClickListener(null);
      target.btnPositive = null;
      target.tvContent = null;
    }
  }
}
