/*
 * Binds AgreementPopwin to its inflated layout with ButterKnife. bind looks up the three view
 * fields and the two buttons by id, and wires each button to the target's click handler through a
 * debouncing listener. It returns an InnerUnbinder that keeps the button views, so that unbind can
 * later null the fields and detach those listeners. bind must run before unbind.
 */
package com.braberen.health.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.braberen.health.R;

public class AgreementPopwin$$ViewBinder<T extends AgreementPopwin> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first so the button views can be stored on it while they are looked
    // up below.
    AgreementPopwin$$ViewBinder.InnerUnbinder unbinder = createUnbinder(target);

    View view;
    view = finder.findRequiredView(source, R.id.agreement_text, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.agreement_text, "field 'tvContent'");

    view = finder.findRequiredView(source, R.id.agreement_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.agreement_list, "field 'listView'");

    view = finder.findRequiredView(source, R.id.agreement_confirm, "field 'confirmView'");
    target.confirmView = finder.castView(view, R.id.agreement_confirm, "field 'confirmView'");

    // The button views are not fields of the target, so they are kept only on the unbinder for
    // clearing the listener later.
    view = finder.findRequiredView(source, R.id.agreement_btn_ok, "method 'onClickOk'");
    unbinder.okButton = view;
    // The debouncing listener drops rapid repeat taps, so one burst of taps reaches onClickOk
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickOk();
      }
    });
    view = finder.findRequiredView(source, R.id.agreement_btn_cancel, "method 'onClickCancel'");
    unbinder.cancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickCancel();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends AgreementPopwin> implements Unbinder {
    private T target;

    View okButton;

    View cancelButton;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * A second call finds target already null and throws, so each binding can be cleared only
     * once.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    protected void unbindViews(T target) {
      target.tvContent = null;
      target.listView = null;
      target.confirmView = null;

      // Detaching the listeners drops the anonymous classes that reference the target.
      okButton.setOnClickListener(null);
      cancelButton.setOnClickListener(null);
    }
  }
}
