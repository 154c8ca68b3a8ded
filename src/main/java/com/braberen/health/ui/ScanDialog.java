/*
 * Bottom-anchored dialog that spans the full screen width and 30% of its height and holds four
 * clickable items. Each item click is forwarded by view id to the ItemClickListener set through
 * setItemClickListener. The dialog reacts to none of the clicks itself, dg_close included.
 */
package com.braberen.health.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.braberen.health.R;

public class ScanDialog extends Dialog {

    private Context context;

    public ScanDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    public ScanDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public ScanDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dg_scan);
        this.findViewById(R.id.dg_close).setOnClickListener(clickListener);
        this.findViewById(R.id.dg_scan).setOnClickListener(clickListener);
        this.findViewById(R.id.dg_fkm).setOnClickListener(clickListener);
        this.findViewById(R.id.dg_yhk).setOnClickListener(clickListener);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        // Height is 30% of the screen height, truncated, so 1920 pixels give 576; the width fills
        // the screen, and gravity pins the dialog to the bottom edge.
        params.height = (int) (displayMetrics.heightPixels * 0.3);
        params.width = displayMetrics.widthPixels;
        params.gravity = Gravity.BOTTOM;

        window.setAttributes(params);
    }

    /**
     * Shared by all four items; setItemClickListener must be called before any tap, since the
     * listener field starts out null.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(v.getId());
        }
    };

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private ItemClickListener itemClickListener;

    /**
     * The id passed is one of R.id.dg_close, dg_scan, dg_fkm or dg_yhk, and the caller decides
     * what each does, including closing the dialog.
     */
    public interface ItemClickListener {
        void onItemClick(int id);
    }

}
