/*
 * Builds bottom-styled menu dialogs from the dialog_bottom layout and reports which entry the user
 * picked. Each dialog has an optional tip, up to six fixed buttons and a cancel button, or a
 * scrolling list when showListDialog gets more than six entries. Every builder replaces the single
 * dialog field and registers this object as click and touch listener, and the public show methods
 * then display it. A click dismisses the dialog and reports to OnBottomMenuItemClickListener with
 * a zero-based index (-1 for cancel), the shown text and the tag from setTag. OnBtClickListener is
 * consulted only when no menu listener is set.
 */
package com.braberen.health.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braberen.health.R;

/**
 * description：定制底部弹窗
 */
public class  BottomButtonDialog implements View.OnClickListener, View.OnTouchListener {

    /**
     * Context used to create each Dialog and the list adapter, kept for the object's lifetime.
     */
    private Context mContext;
    /**
     * Returned unchanged in every menu callback, including cancel and list clicks, and never reset
     * between dialogs.
     */
    private Object tag;//设置外部传入参数
    /**
     * The one dialog this object manages. Builders overwrite it, dismiss() and hide() leave it
     * set, and a touch on ll_main clears it to null.
     */
    private Dialog dialog;


    /**
     * Touching the ll_main area dismisses the dialog and sets the field to null. After that, show,
     * hide and dismiss do nothing and setTextColor has no dialog to act on until a show or build
     * method runs again. Returning false lets the touch continue to the views underneath.
     */
    @Override
    public boolean onTouch(View v, MotionEvent eventP) {

        if (null != dialog) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Receives the clicked view only for bt_one to bt_six, and only when no
     * OnBottomMenuItemClickListener is registered; cancel never reaches it.
     */
    public interface OnBtClickListener {
        public void onButtonClick(View view);
    }

    /**
     * position is 0 to 5 for buttons, the list index for list dialogs, or -1 with the name
     * "Cancel" for the cancel button; otherwise name is the clicked view's text.
     */
    public interface OnBottomMenuItemClickListener {
        void onMenuItemClick(View v, int position, String name, Object tag);
    }


    private OnBtClickListener btClickListener;

    public void setOnBtClickListener(OnBtClickListener l) {
        this.btClickListener = l;
    }

    private OnBottomMenuItemClickListener menuItemClickListener;

    public void setOnBottomMenuItemClickListener(OnBottomMenuItemClickListener l) {
        this.menuItemClickListener = l;
    }

    /**
     * 设置参数
     *
     * @param tag
     */
    public void setTag(Object tag) {
        // The tag is read at click time, so setting it after a dialog is shown still affects the
        // next callback.
        this.tag = tag;
    }

    /**
     * No dialog exists until a show or build method runs, so show, hide and dismiss do nothing
     * before that.
     */
    public BottomButtonDialog(Context context) {
        this.mContext = context;
    }

    private void buildTwoButtonDialog(String one, String two) {
        // Each build dismisses the current dialog and creates a new one, so show, hide and
        // dismiss reach only the newest dialog.
        dismiss();
        // Every builder uses this same style and layout, so all the button, split and tip ids
        // looked up below must exist in dialog_bottom.
        dialog = new Dialog(mContext, R.style.DialogStyleBottom);
        dialog.setContentView(R.layout.dialog_bottom);
        dialog.setCanceledOnTouchOutside(true);
        // Registers onTouch, which dismisses the dialog and clears the field when the ll_main area
        // is touched.
        dialog.findViewById(R.id.ll_main).setOnTouchListener(this);

        TextView cancelBt = dialog.findViewById(R.id.bt_cancel);
        // Cancel goes through onClick, which reports it with position -1.
        cancelBt.setOnClickListener(this);

        TextView one_bt = dialog.findViewById(R.id.bt_one);
        one_bt.setText(one);
        one_bt.setOnClickListener(this);

        TextView two_bt = dialog.findViewById(R.id.bt_two);
        two_bt.setText(two);
        two_bt.setOnClickListener(this);
    }

    /**
     * 两个按钮
     *
     * @param one
     * @param two
     */
    public void showTwoButtons(String one, String two) {
        // buildTwoButtonDialog does not display the dialog, so show() is needed here.
        buildTwoButtonDialog(one, two);
        show();
    }

    /**
     * 一个按钮
     *
     * @param one
     */
    public void showOneButton(String one) {
        // Same setup as buildTwoButtonDialog, but bt_two is hidden, so only bt_one and cancel take
        // clicks.
        dismiss();
        dialog = new Dialog(mContext, R.style.DialogStyleBottom);
        dialog.setContentView(R.layout.dialog_bottom);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.ll_main).setOnTouchListener(this);

        TextView cancelBt = dialog.findViewById(R.id.bt_cancel);
        cancelBt.setOnClickListener(this);

        TextView one_bt = dialog.findViewById(R.id.bt_one);
        one_bt.setText(one);
        one_bt.setOnClickListener(this);

        TextView two_bt = dialog.findViewById(R.id.bt_two);
        two_bt.setVisibility(View.GONE);
        show();
    }

    /**
     * Like buildTwoButtonDialog plus a visible tv_tip. It does not show the dialog, so its callers
     * must call show().
     */
    private void buildTipTwoButtonDialog(String one, String two, String tip) {
        dismiss();
        dialog = new Dialog(mContext, R.style.DialogStyleBottom);
        dialog.setContentView(R.layout.dialog_bottom);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.ll_main).setOnTouchListener(this);

        TextView tipBt = dialog.findViewById(R.id.tv_tip);
        tipBt.setVisibility(View.VISIBLE);
        tipBt.setText(tip);

        TextView cancelBt = dialog.findViewById(R.id.bt_cancel);
        cancelBt.setOnClickListener(this);

        TextView one_bt = dialog.findViewById(R.id.bt_one);
        one_bt.setText(one);
        one_bt.setOnClickListener(this);

        TextView two_bt = dialog.findViewById(R.id.bt_two);
        // A null second label hides bt_two, so showTipTwoButtons("A", null, tip) gives one button
        // under the tip.
        if (two == null) {
            two_bt.setVisibility(View.GONE);
        } else {
            two_bt.setText(two);
            two_bt.setOnClickListener(this);
        }
    }

    /**
     * 提示加两个按钮
     *
     * @param one
     * @param two
     */
    public void showTipTwoButtons(String one, String two, String tip) {
        buildTipTwoButtonDialog(one, two, tip);
        show();
    }

    /**
     * 三个按钮
     *
     * @param one
     * @param two
     */
    public void showThreeButtons(String one, String two, String three) {
        // Builds without showing, so bt_three can be configured before the single show() call
        // below.
        buildTwoButtonDialog(one, two);
        // 第三个按钮
        TextView three_bt = dialog.findViewById(R.id.bt_three);
        View split_view = dialog.findViewById(R.id.split_three);
        // A null third label hides both the button and split_three, which gives the same result as
        // showTwoButtons.
        if (three == null) {
            three_bt.setVisibility(View.GONE);
            split_view.setVisibility(View.GONE);
        } else {
            three_bt.setVisibility(View.VISIBLE);
            split_view.setVisibility(View.VISIBLE);
            three_bt.setText(three);
            three_bt.setOnClickListener(this);
        }
        show();
    }

    /**
     * 提示加三个按钮
     * @param one
     * @param two
     */
    public void showTipThreeButtons(String one, String two,String three, String tipStr) {
        // Same as showThreeButtons but built on the tip variant, so a null two also hides bt_two
        // here.
        buildTipTwoButtonDialog(one, two, tipStr);
        // 第三个按钮
        TextView three_bt = dialog.findViewById(R.id.bt_three);
        View split_view = dialog.findViewById(R.id.split_three);
        if (three == null) {
            three_bt.setVisibility(View.GONE);
            split_view.setVisibility(View.GONE);
        } else {
            three_bt.setVisibility(View.VISIBLE);
            split_view.setVisibility(View.VISIBLE);
            three_bt.setText(three);
            three_bt.setOnClickListener(this);
        }
        show();
    }

    /**
     * 五个按钮
     *
     * @param one
     * @param two
     */
    public void showFiveButtons(String one, String two, String three, String four, String five) {
        // Passes a null tip, so tv_tip is hidden. buildFiveButtonTipDialog calls show() itself,
        // which is why no show() follows.
        buildFiveButtonTipDialog(one, two, three, four, five, null);
    }

    /**
     * Labels two to five are optional: null hides the button and its matching split view. bt_one
     * is always shown and bt_six is not touched. Example: ("A", "B", null, "D", null, tip) shows
     * A, B and D and hides bt_three and bt_five with their splits.
     */
    public void buildFiveButtonTipDialog(String one, String two, String three, String four, String five, String tipStr) {
        dismiss();
        dialog = new Dialog(mContext, R.style.DialogStyleBottom);
        dialog.setContentView(R.layout.dialog_bottom);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.ll_main).setOnTouchListener(this);

        TextView tipBt = dialog.findViewById(R.id.tv_tip);
        // Visibility is set in both directions, so the result does not depend on how the layout
        // declares tv_tip.
        tipBt.setVisibility(tipStr == null ? View.GONE : View.VISIBLE);
        if (tipStr != null) {
            tipBt.setText(tipStr);
        }

        TextView cancelBt = dialog.findViewById(R.id.bt_cancel);
        cancelBt.setOnClickListener(this);

        TextView one_bt = dialog.findViewById(R.id.bt_one);
        one_bt.setText(one);
        one_bt.setOnClickListener(this);

        TextView two_bt = dialog.findViewById(R.id.bt_two);
        if(two == null){
            two_bt.setVisibility(View.GONE);
            dialog.findViewById(R.id.split_two).setVisibility(View.GONE);
        }else{
            two_bt.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.split_two).setVisibility(View.VISIBLE);
            two_bt.setText(two);
            two_bt.setOnClickListener(this);
        }


        // 第三个按钮
        TextView three_bt = dialog.findViewById(R.id.bt_three);
        if (three == null) {
            three_bt.setVisibility(View.GONE);
            dialog.findViewById(R.id.split_three).setVisibility(View.GONE);
        } else {
            three_bt.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.split_three).setVisibility(View.VISIBLE);
            three_bt.setText(three);
            three_bt.setOnClickListener(this);
        }

        // 第四个按钮
        TextView four_bt = dialog.findViewById(R.id.bt_four);
        if (four == null) {
            four_bt.setVisibility(View.GONE);
            dialog.findViewById(R.id.split_four).setVisibility(View.GONE);
        } else {
            four_bt.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.split_four).setVisibility(View.VISIBLE);
            four_bt.setText(four);
            four_bt.setOnClickListener(this);
        }

        // 第五个按钮
        TextView five_bt = dialog.findViewById(R.id.bt_five);
        if (five == null) {
            five_bt.setVisibility(View.GONE);
            dialog.findViewById(R.id.split_five).setVisibility(View.GONE);
        } else {
            five_bt.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.split_five).setVisibility(View.VISIBLE);
            five_bt.setText(five);
            five_bt.setOnClickListener(this);
        }
        show();
    }

    /**
     * 弹窗显示数组数据,6个以内显示按钮，超过6个显示列表
     *
     * @param array 列表数据
     *
     * @param tip 提示内容，为null时不显示
     *
     */
    public void showListDialog(String[] array, String tip) {
        // 6个以内按钮显示
        if (array.length <= 6) {
            // Exactly six entries still use buttons; seven or more switch to the list. An empty
            // array also takes this branch and fails at textArray[0], and a null array fails on
            // array.length.
            buildSixButtonDialog(array, tip,null);
        } else {// 大于6个列表显示
            // Example: nine entries give a list whose item clicks report positions 0 to 8.
            buildListDialog(array, tip,null);
        }
    }

    /**
     * 弹窗以按钮显示数组数据，最多6个
     *
     * @param tipStr 提示内容，为null时不显示
     * @param cancelText 取消按钮文字，为null时使用默认文字
     *
     */
    public void buildSixButtonDialog(String[] textArray, String tipStr,String cancelText) {
        // Button i shows textArray[i] for i from 0 to 5, and entries past index 5 are never
        // displayed. Example: three entries show bt_one to bt_three and hide bt_four to bt_six
        // with split_four to split_six.
        dismiss();
        dialog = new Dialog(mContext, R.style.DialogStyleBottom);
        dialog.setContentView(R.layout.dialog_bottom);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.ll_main).setOnTouchListener(this);

        TextView tipBt = dialog.findViewById(R.id.tv_tip);
        tipBt.setVisibility(tipStr == null ? View.GONE : View.VISIBLE);
        if (tipStr != null) {
            tipBt.setText(tipStr);
        }

        TextView cancelBt = dialog.findViewById(R.id.bt_cancel);
        cancelBt.setOnClickListener(this);
        // A null cancelText keeps the cancel label the layout already has.
        if (cancelText != null) {
            cancelBt.setText(cancelText);
            dialog.setCanceledOnTouchOutside(true);
        }

        TextView one_bt = dialog.findViewById(R.id.bt_one);
        // Read without a length check, so the array needs at least one element.
        one_bt.setText(textArray[0]);
        one_bt.setOnClickListener(this);

        TextView two_bt = dialog.findViewById(R.id.bt_two);
        if (textArray.length < 2) {
            two_bt.setVisibility(View.GONE);
            dialog.findViewById(R.id.split_two).setVisibility(View.GONE);
        } else {
            two_bt.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.split_two).setVisibility(View.VISIBLE);
            two_bt.setText(textArray[1]);
            two_bt.setOnClickListener(this);
        }
        // 第三个按钮
        TextView three_bt = dialog.findViewById(R.id.bt_three);
        if (textArray.length < 3) {
            three_bt.setVisibility(View.GONE);
            dialog.findViewById(R.id.split_three).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.split_three).setVisibility(View.VISIBLE);
            three_bt.setVisibility(View.VISIBLE);
            three_bt.setText(textArray[2]);
            three_bt.setOnClickListener(this);
        }
        // 第四个按钮
        TextView four_bt = dialog.findViewById(R.id.bt_four);
        if (textArray.length < 4) {
            four_bt.setVisibility(View.GONE);
            dialog.findViewById(R.id.split_four).setVisibility(View.GONE);
        } else {
            four_bt.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.split_four).setVisibility(View.VISIBLE);
            four_bt.setText(textArray[3]);
            four_bt.setOnClickListener(this);
        }
        // 第五个按钮
        TextView five_bt = dialog.findViewById(R.id.bt_five);
        if (textArray.length < 5) {
            five_bt.setVisibility(View.GONE);
            dialog.findViewById(R.id.split_five).setVisibility(View.GONE);
        } else {
            five_bt.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.split_five).setVisibility(View.VISIBLE);
            five_bt.setText(textArray[4]);
            five_bt.setOnClickListener(this);
        }
        // 第6个按钮
        TextView six_bt = dialog.findViewById(R.id.bt_six);
        if (textArray.length < 6) {
            six_bt.setVisibility(View.GONE);
            dialog.findViewById(R.id.split_six).setVisibility(View.GONE);
        } else {
            six_bt.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.split_six).setVisibility(View.VISIBLE);
            six_bt.setText(textArray[5]);
            six_bt.setOnClickListener(this);
        }
        show();
    }

    /**
     *
     * @param textArray list 数据
     * @param tipStr 提示内容 为 null时 不显示
     * @param cancelText 取消按钮文字，为null时使用默认文字
     */
    public void buildListDialog(String[] textArray, String tipStr, String cancelText) {
        // The list takes the place of the buttons: bt_one, bt_two and split_two are hidden below,
        // and every entry goes into the ListView however many there are.
        dismiss();
        dialog = new Dialog(mContext, R.style.DialogStyleBottom);
        dialog.setContentView(R.layout.dialog_bottom);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.ll_main).setOnTouchListener(this);

        TextView tipBt = dialog.findViewById(R.id.tv_tip);
        tipBt.setVisibility(tipStr == null ? View.GONE : View.VISIBLE);
        if (tipStr != null) {
            tipBt.setText(tipStr);
        }

        TextView cancelBt = dialog.findViewById(R.id.bt_cancel);
        cancelBt.setOnClickListener(this);
        if (cancelText != null) {
            cancelBt.setText(cancelText);
            dialog.setCanceledOnTouchOutside(true);
        }

        dialog.findViewById(R.id.bt_one).setVisibility(View.GONE);
        dialog.findViewById(R.id.bt_two).setVisibility(View.GONE);
        dialog.findViewById(R.id.split_two).setVisibility(View.GONE);

        // Listview
        ListView listView = dialog.findViewById(R.id.listview);
        listView.setVisibility(View.VISIBLE);
        // Each row inflates item_text_center and writes its entry into the R.id.text view. Rows
        // follow array order, so position n is textArray[n].
        ArrayAdapter adapter = new ArrayAdapter<String>(mContext, R.layout.item_text_center, R.id.text, textArray);
        listView.setAdapter(adapter);
        // As with the buttons, the dialog is dismissed before the menu listener runs. Here the
        // position is the list index, with no -1 offset.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text comes from the adapter rather than the row view, so it is exactly the
                // array entry.
                String text = (String) parent.getItemAtPosition(position);
                // The field may already be null if onTouch cleared it, hence the check.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (menuItemClickListener != null) {
                    menuItemClickListener.onMenuItemClick(view, position, text, tag);
                }
            }
        });
        show();
    }

    /**
     * 设置颜色
     *
     * @param buttonId
     * @param colorId
     */
    public void setTextColor(int buttonId, int colorId) {
        // Maps buttonId 0 to 5 onto bt_one to bt_six, matching the positions onClick reports, and
        // throws IllegalArgumentException for any other value. It dereferences the dialog field
        // without a null check, so call it after a build method and before any touch on ll_main.
        TextView tv = null;
        if (buttonId == 0) {
            tv = dialog.findViewById(R.id.bt_one);
        } else if (buttonId == 1) {
            tv = dialog.findViewById(R.id.bt_two);
        } else if (buttonId == 2) {
            tv = dialog.findViewById(R.id.bt_three);
        } else if (buttonId == 3) {
            tv = dialog.findViewById(R.id.bt_four);
        } else if (buttonId == 4) {
            tv = dialog.findViewById(R.id.bt_five);
        } else if (buttonId == 5) {
            tv = dialog.findViewById(R.id.bt_six);
        } else {
            throw new IllegalArgumentException();
        }
        // colorId reaches TextView.setTextColor(int) unchanged, and that method reads it as an
        // ARGB color value, not a resource id.
        tv.setTextColor(colorId);
    }

    /**
     * Displays the current dialog again even after hide() or dismiss(), as long as onTouch has not
     * cleared the field.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Keeps the dialog for a later show(); unlike onTouch it does not clear the field.
     */
    public void hide() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    /**
     * Unlike onTouch, this keeps the reference, so the same dialog can be shown again.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id. Every id handled here was registered by a builder with
        // setOnClickListener(this).
        int i = v.getId();
        if (i == R.id.bt_cancel) {
            // The dialog closes before the callback, so a listener that opens a new menu on this
            // object is not dismissed afterwards.
            dismiss();
            if (menuItemClickListener != null) {
                // Cancel always reports -1 with the fixed name "Cancel", not the button's
                // displayed text.
                menuItemClickListener.onMenuItemClick(v, -1, "Cancel", tag);
            }

        } else if (i == R.id.bt_one
                || i == R.id.bt_two
                || i == R.id.bt_three
                || i == R.id.bt_four
                || i == R.id.bt_five
                || i == R.id.bt_six) {
            dismiss();
            if (menuItemClickListener != null) {
                // Every id in this branch maps to a value from 0 to 5, so a reported -1 only ever
                // comes from cancel.
                int p = -1;
                if (i == R.id.bt_one) {// 1
                    p = 0;

                } else if (i == R.id.bt_two) {// 2
                    p = 1;

                } else if (i == R.id.bt_three) {// 3
                    p = 2;

                } else if (i == R.id.bt_four) {// 4
                    p = 3;

                } else if (i == R.id.bt_five) {// 5
                    p = 4;

                } else if (i == R.id.bt_six) {// 6
                    p = 5;

                }
                // The cast holds because every button registered here is a TextView. The name
                // passed on is the label currently shown.
                TextView tv = (TextView) v;
                menuItemClickListener.onMenuItemClick(v, p, tv.getText().toString(), tag);

            } else {
                // Reached only when no menu listener is registered. The fallback listener gets the
                // view alone, with no position, text or tag.
                if (btClickListener != null) {
                    btClickListener.onButtonClick(v);
                }

            }
        }

    }
}
