/*
 * Dialog showing one line of text and a confirm button that dismisses it. It is sized to 80% of
 * the screen width when created, and callers set its text through setContent once it has been
 * created.
 */
package com.braberen.health.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.braberen.health.R;

public class OnAlertDialog extends Dialog {
    private Context mContext;
    private TextView titleView;
    /**
     * Only this constructor applies R.style.dialog; the three-argument one uses the default theme,
     * and the other takes the caller's theme.
     */
    public OnAlertDialog(Context context) {
        super(context, R.style.dialog);
        this.mContext = context;
    }

    public OnAlertDialog(Context context, boolean cancelable,
                         DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    public OnAlertDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog);

        this.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleView = findViewById(R.id.title);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 80% of the screen width in pixels, truncated, so a 1080-pixel-wide screen gives
        // 864; the height is left as it is.
        params.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels*.8);
        window.setAttributes(params);
    }

    /**
     * Must be called after show() or create(), because titleView is only assigned in onCreate.
     */
    public void setContent(String content) {
        titleView.setText(content);
    }
}
