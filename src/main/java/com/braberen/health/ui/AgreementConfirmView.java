/*
 * Shows an agreement notice with cancel and agree buttons. The constructor inflates the layout
 * into this view and binds its text views. It also makes the two bracketed titles in the notice
 * clickable, each opening AgreementWebActivity with a url extra. The bound button handlers forward
 * clicks to the listener given to setOnClickListener, and setExit changes the cancel button's
 * label.
 */
package com.braberen.health.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.braberen.health.R;

/**
 * 协议部分view
 *
 */

public class AgreementConfirmView extends LinearLayout {

    /**
     * Recorded by setExit together with the cancel label change.
     */
    boolean exit;

    /**
     * Distinct from View.OnClickListener; the setOnClickListener overload below takes this type
     * and does not touch the view's own click listener.
     */
    public interface OnClickListener {
        public void onClickCancel();

        public void onClickOk();
    }

    @BindView(R.id.custom_dialog_btn_negative)
    TextView btnNegative;
    @BindView(R.id.custom_dialog_btn_positive)
    TextView btnPositive;
    @BindView(R.id.custom_dialog_text)
    TextView tvContent;

    private OnClickListener listener;


    public AgreementConfirmView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog_layout, this, true);
        // Must come before the tvContent and btnPositive calls below, which would otherwise use
        // null fields.
        ButterKnife.bind(this, this);
        // LinkMovementMethod routes taps inside tvContent to its clickable spans.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        final String s = "依据现行法规要求，使用安康汇服务，需要同意" +
                "《法律声明及隐私权政策》" + "及" + "《注册协议》" +
                "，我们将严格保护您的个人信息安全。";

        SpannableString span = new SpannableString(s);
        // The span starts where the title is first found and runs 12 chars, the length of that
        // title with both brackets, so a change to the title text needs a matching change to 12.
        span.setSpan(new Clickable(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             Intent intent = new Intent(getContext(), AgreementWebActivity.class);
                             intent.putExtra("url", "https://docs.clinic-portal.example/protocol/app/privacy.html");
                             getContext().startActivity(intent);
                         }
                     }), s.indexOf("《法律声明及隐私权政策》"), s.indexOf("《法律声明及隐私权政策》") + 12,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Same scheme for the second title, whose length with brackets is 6.
        span.setSpan(new Clickable(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             Intent intent = new Intent(getContext(), AgreementWebActivity.class);
                             intent.putExtra("url", "https://docs.clinic-portal.example/protocol/app/logon.html");
                             getContext().startActivity(intent);
                         }
                     }), s.indexOf("《注册协议》"),
                s.indexOf("《注册协议》") + 6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        btnPositive.setText("同意协议");
        tvContent.setText(span);
    }

    /**
     * May be null or replaced at any time, because each handler reads it at click time.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @OnClick(R.id.custom_dialog_btn_negative)
    void onClickCancel() {
        if (listener != null) {
            listener.onClickCancel();
        }
    }

    @OnClick(R.id.custom_dialog_btn_positive)
    void OnClickOk() {
        if (listener != null) {
            listener.onClickOk();
        }
    }

    public void setExit(boolean exit) {
        this.exit = exit;
        // false shows the cancel label, true shows a label for quitting the app.
        btnNegative.setText(!exit ? "取消" : "退出App");
    }
}
