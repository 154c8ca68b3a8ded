/*
 * Base for the screens hosted in WebActivity. Framework lifecycle calls go to abstract hooks in a
 * fixed order: inflateView builds the view, then bindListeners and initData run once the activity
 * is created, and every click goes to handleClick. Back presses and popFragment remove the
 * fragment with a transaction, and every enter or exit plays a fixed animation. The class owns one
 * reusable note dialog, whose buttons report to onPositiveClick or onNegativeClick with the
 * caller's request code, and one reusable waiting dialog.
 */
package com.braberen.health.utils;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.github.ikidou.fragmentBackHandler.BackHandledFragment;
import com.braberen.health.R;
import com.braberen.health.ui.WebActivity;
import com.braberen.health.ui.fragment.WaitingDialog;

public abstract class BaseFragment extends BackHandledFragment implements View.OnClickListener {

    /**
     * Created on first use and reused by every later showNoteDialog call.
     */
    protected AlertDialog dialog;
    private WaitingDialog waitingDialog;

    /**
     * Set by the lifecycle hooks below and not read in this class; subclasses can check them.
     */
    protected boolean viewCreated =false;
    protected boolean visibleToUser =false;

    protected WebActivity activity;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated =true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser =isVisibleToUser;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast expects the host activity to be a WebActivity. popFragment and both dialogs
        // rely on this field.
        activity= (WebActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are bound before initData, and both run after inflateView, so subclasses can
        // use the views they found there.
        bindListeners();
        initData();
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press, so the fragment is removed instead of the
        // activity handling back.
        popFragment();
        return true;
    }

    protected void popFragment(){
        // commit() throws if the activity state has already been saved;
        // popFragmentAllowingStateLoss is the variant for that case.
        activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    protected void popFragmentAllowingStateLoss(){
        activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    public abstract View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    public abstract void bindListeners();
    public abstract void initData();
    public abstract void handleClick(View v);
    protected abstract void onPositiveClick(int requestCode);
    protected abstract void onNegativeClick(int requestCode);

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        if (enter) {
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_enter);
        } else {
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_exit);
        }
        return animation;
    }

    /**
     * Shows the shared dialog with the custom note layout. show() runs before setContentView
     * because an AlertDialog builds its own content when first shown, which would replace a view
     * set earlier.
     */
    protected void showNoteDialog(String content, boolean isSingleChoice, final int requestCode, String positiveBtn, String negativeBtn) {
        if(dialog==null){
            dialog =new AlertDialog.Builder(activity).create();
        }
        dialog.show();
        Window window= dialog.getWindow();//得到窗体
        View view= LayoutInflater.from(activity).inflate(R.layout.dialog_note,null);
        TextView titleView=view.findViewById(R.id.tv_title);
        View dividerView=view.findViewById(R.id.view_divider);
        TextView contentView=view.findViewById(R.id.tv_content);
        TextView okView=view.findViewById(R.id.tv_ok);
        TextView cancelView=view.findViewById(R.id.tv_cancel);
        // Null or empty button text keeps the layout's default label.
        if(!TextUtils.isEmpty(positiveBtn)){
            okView.setText(positiveBtn);
        }
        if(!TextUtils.isEmpty(negativeBtn)){
            cancelView.setText(negativeBtn);
        }
        // A single choice hides the cancel button and its divider, leaving only the positive
        // button.
        if(isSingleChoice){
            cancelView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }else{
            cancelView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
        contentView.setText(content);
        // Each button dismisses first and then reports the request code, so the dialog is already
        // closed when the callback runs.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onNegativeClick(requestCode);
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onPositiveClick(requestCode);
            }
        });
        window.setBackgroundDrawableResource(android.R.color.transparent); //背景颜色为透明
        window.setContentView(view);//设置显示的内容
        // Outside taps and back are both disabled, so only the two buttons close the dialog.
        dialog.setCanceledOnTouchOutside(false);//设置点击屏幕以外的区域无法跳出该dialog
        dialog.setCancelable(false);//设置点击手机返回键无法取消该对话框
    }

    protected void showNoteDialog(String content, boolean isSingleChoice, final int requestCode) {
        showNoteDialog(content,isSingleChoice,requestCode,null,null);
    }

    //打开等待框
    protected void showWaitingDialog(boolean allowCancel) {
        // A reused instance that is still added is removed in its own transaction, then shown
        // again under the same tag.
        if (waitingDialog != null) {
            MyLog.d("打开等待框");
            if(waitingDialog.isAdded()){
                activity.getSupportFragmentManager().beginTransaction().remove(waitingDialog).commit();
            }
            waitingDialog.setCancelable(allowCancel);
            waitingDialog.show(activity.getSupportFragmentManager(), "waitingDialog");
        } else {
            MyLog.d("打开等待框");
            waitingDialog = new WaitingDialog();
            waitingDialog.setCancelable(allowCancel);
            waitingDialog.show(activity.getSupportFragmentManager(), "waitingDialog");
        }
    }

    //关闭等待框
    protected  void dismissWaitingDialog(){
        // Does nothing if the waiting dialog was never shown.
        if(waitingDialog != null){
            MyLog.d("关闭等待框");
            waitingDialog.dismiss();
        }
    }

}
