/*
 * A centered loading dialog that can't be dismissed by the user. onCreate inflates its layout,
 * centers the window and turns off back and outside-touch dismissal; setMessage changes the text
 * shown.
 */
package com.braberen.health.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.braberen.health.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

    private TextView messageView;
    private Context context;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public LoadingDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Only this constructor applies the dialog style and stores the context.
     */
    public LoadingDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rogressdialog);
        messageView = (TextView) findViewById(R.id.id_tv_loadingmsg);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;

        window.setAttributes(params);

        // Set in onCreate, so this overrides any cancelable value passed to the second
        // constructor.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

    }

    public void setMessage(String message){
        // messageView is assigned in onCreate, which runs when the dialog is first shown, so a
        // message set before that is dropped.
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
