/*
 * Provides a wait indicator as a DialogFragment: a borderless, transparent, undimmed window
 * showing a tip text. The text can be set before or after the view exists, because setMessage
 * stores it and onCreateView applies it. A caller can also register a callback that runs after
 * each dismissal.
 */
package com.braberen.health.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braberen.health.R;

public class WaitingDialog extends DialogFragment {

    /**
     * Kept so that a message set before onCreateView is still shown. Null or empty leaves the
     * layout's default text.
     */
    private String message;
    private TextView tipView;
    private OnDismissListener dismissListener;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); //无标题对话框
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //背景颜色为透明
        // Outside taps never close it. Whether back closes it is left to setCancelable, which
        // BaseFragment sets on each call.
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.dialog_waiting, container);
        tipView=view.findViewById(R.id.tv_tip);
        if(!TextUtils.isEmpty(message)){
            tipView.setText(message);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // This runs after super.onStart, when the dialog window exists, so zero dim and
            // wrap-content size override the window defaults and the screen behind stays fully
            // visible.
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.dimAmount = 0.00f;
                params.width = FrameLayout.LayoutParams.WRAP_CONTENT;   //设置宽高
                params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
        } catch (Exception e) {
        }
    }

    public void setMessage(String message){
        this.message=message;
        // Before onCreateView the view is null and only the field changes; after it, the text
        // updates at once.
        if(tipView!=null&&!TextUtils.isEmpty(this.message)){
            tipView.setText(message);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs after the framework handles the dismissal, whatever closed the dialog.
        super.onDismiss(dialog);
        if(dismissListener!=null){
            dismissListener.onDismiss();
        }
    }

    public void setOnDismissListener(OnDismissListener dismissListener){
        this.dismissListener=dismissListener;
    }

    public interface OnDismissListener{
        void onDismiss();
    }
}
