/*
 * Shows a full-screen, transparent dialog that asks the user to accept the privacy policy and
 * registration agreement. The intro text gets two clickable spans that open AgreementWebActivity
 * with a policy URL, and a list shows fixed permission descriptions. The OK and cancel buttons
 * both open an overlay confirm view: accepting stores the flag through SPUtils and dismisses the
 * dialog, and declining from the cancel path kills the process. Callers create it, may chain
 * setDismissListener, then call showIn; the listener fires in onDestroy.
 */
package com.braberen.health.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.braberen.health.R;
import com.braberen.health.utils.SPUtils;

public class AgreementPopwin extends DialogFragment {
    /**
     * Read once from the system display metrics when the class loads, and used only by dpToPx.
     */
    public static final float displayDensity = Resources.getSystem().getDisplayMetrics().density;

    @BindView(R.id.agreement_text)
    TextView tvContent;

    @BindView(R.id.agreement_list)
    RecyclerView listView;

    @BindView(R.id.agreement_confirm)
    AgreementConfirmView confirmView;

    /**
     * Fixed title and description pairs that AgreementAdapter shows, one row per entry, in array
     * order.
     */
    private AgreementModel[] agreements = new AgreementModel[]{
            new AgreementModel("设备权限", "使用设备标识码进行统计、账户安全风控和服务推送等；"),
            new AgreementModel("定位权限", "用于获取周边医院信息和周边服务等；"),
            new AgreementModel("存储权限", "用于保存图片、上传用户头像图片等；"),
    };

    private OnDismissionListener dismissListener;

    @OnClick(R.id.agreement_btn_ok)
    void onClickOk() {
        // false tells the confirm view that this is the accept path, so its cancel choice only
        // hides it.
        showConfirm(false);
    }

    @OnClick(R.id.agreement_btn_cancel)
    void onClickCancel() {
        // true marks the decline path, where cancelling in the confirm view exits the app.
        showConfirm(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_agreement, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before initView, which uses tvContent, listView and confirmView.
        ButterKnife.bind(this, view);
        initView();
    }

    private void initView() {
        String contentTxt = "我们深知个人信息对您的重要性，我们依据最新的监管要求，更新了《法律声明及隐私权政策》及《注册协议》，尽力保护您的个人信息安全。";
        SpannableString ss = new SpannableString(contentTxt);

        int index = contentTxt.indexOf("《法律声明及隐私权政策》");

        Clickable fwxy = new Clickable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AgreementWebActivity.class);
                intent.putExtra("url", "https://agreement.example/protocol/app/privacy.html");
                startActivity(intent);
            }
        });
        // The marked title is 12 characters including both book-title marks, so index + 12 ends
        // the span right after the closing mark. Both titles are in the fixed text, so indexOf
        // does not return -1 here.
        ss.setSpan(fwxy, index, index + 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        index = contentTxt.indexOf("《注册协议》");

        Clickable zcxy = new Clickable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AgreementWebActivity.class);
                intent.putExtra("url", "https://agreement.example/protocol/app/logon.html");
                startActivity(intent);
            }
        });
        // The registration title is 6 characters, so the span covers exactly the marks and the
        // four characters between them.
        ss.setSpan(zcxy, index, index + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置文本
        tvContent.setText(ss);
        //必须设置，否则超链接不可用
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(new AgreementAdapter());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // Removing decor padding and the background lets the layout fill the whole screen
                // with MATCH_PARENT instead of the default inset dialog frame.
                window.getDecorView().setPadding(0, 0, 0, 0);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams wl = window.getAttributes();
                wl.gravity = Gravity.CENTER;
                wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                wl.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(wl);
                window.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }

            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back is always consumed: the first press hides an open confirm view, and
                    // otherwise it does nothing. The dialog therefore cannot be closed with back,
                    // only through the buttons.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (confirmView.getVisibility() == View.VISIBLE) {
                                confirmView.setVisibility(View.GONE);
                                return true;
                            }

                            return true;
                    }
                    return false;
                }

            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Fires on destroy rather than on dialog dismiss, so the listener runs whichever path ends
        // the fragment.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    private void exitApp() {
        // Kills this app's own process, then calls System.exit as a second step.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private class AgreementModel {
        String title;
        String content;

        AgreementModel(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }

    private class AgreementViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvContent;

        public AgreementViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.item_agreement_title);
            tvContent = (TextView) itemView.findViewById(R.id.item_agreement_content);
        }

        public void bind(AgreementModel item) {
            tvTitle.setText(item.title);
            tvContent.setText(item.content);
        }
    }

    private class AgreementAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AgreementViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createAgreementHolder(parent, viewType);
        }

        public AgreementViewHolder createAgreementHolder(ViewGroup parent, int viewType) {
            return new AgreementViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_recy_agreement, parent, false));
        }

        public void bindItem(AgreementViewHolder holder, int position) {
            // position runs from 0 to agreements.length - 1, as given by getItemCount.
            holder.bind(agreements[position]);
        }

        @Override
        public int getItemCount() {
            return agreements.length;
        }

    }

    /**
     * Returns this so it can be chained before showIn.
     */
    public AgreementPopwin setDismissListener(OnDismissionListener listener) {
        this.dismissListener = listener;
        return this;
    }

    private void showConfirm(boolean isExit) {
        confirmView.setExit(isExit);
        // A new listener is set on each call, capturing the current isExit, so the overlay always
        // acts for the button that opened it.
        confirmView.setOnClickListener(new AgreementConfirmView.OnClickListener() {
            @Override
            public void onClickOk() {
                // Stores the acceptance before hiding, and the dismiss follows 300 ms later on the
                // main thread.
                SPUtils.setConfirmAgreement(getActivity().getApplicationContext(), true);
                confirmView.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 300);
            }

            @Override
            public void onClickCancel() {
                confirmView.setVisibility(View.GONE);
                if (isExit) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitApp();
                        }
                    }, 300);
                }
            }
        });
        confirmView.setVisibility(View.VISIBLE);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28.0, so 28 px.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * displayDensity + 0.5f);
    }

    public void showIn(Context context) {
        // Nothing is shown when the context is not an AppCompatActivity, for example an
        // application context.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity ac = (AppCompatActivity) context;
            FragmentManager fm = ac.getSupportFragmentManager();
            show(fm, "AgreeArticlePopupWin");
        }
    }
}
