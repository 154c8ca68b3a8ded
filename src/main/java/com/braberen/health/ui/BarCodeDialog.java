/*
 * Shows a fixed-style dialog with a code image built from a given string, plus a close button.
 * Long-pressing the image area opens a bottom menu whose only entry saves a snapshot of that area
 * to the gallery. The layout is set in the constructor, so onCreate can find the views, draw the
 * image and wire the listeners.
 */
package com.braberen.health.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.braberen.health.R;
import com.braberen.health.ui.dialog.BottomButtonDialog;
import com.braberen.health.utils.PicUtils;
import com.braberen.health.utils.TextUtil;

public class BarCodeDialog extends Dialog {
    private Context mContext;

    private String barcodeContent;
    private View barcodeLayout;
    private ImageView barcodeImage;
    private BottomButtonDialog menuDialog;

    public BarCodeDialog(Context context, String content) {
        super(context, R.style.dialog);
        this.mContext = context;

        this.barcodeContent = content;
        // Setting the content here means findViewById in initViews, called from onCreate, sees the
        // inflated views.
        setContentView(R.layout.dg_vip_barcode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back and outside taps do nothing, so only the close button dismisses the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initViews();

        // For blank content no image is drawn, and the image view stays empty.
        if (!TextUtil.isBlank(barcodeContent)) {
            // The image is created at 300 by 300 pixels and passes null as the fourth argument.
            Bitmap bitmap = CodeUtils.createImage(barcodeContent, 300, 300, null);
            barcodeImage.setImageBitmap(bitmap);
        }
    }

    private void initViews() {
        barcodeLayout = findViewById(R.id.fl_barcode);
        barcodeImage = (ImageView) findViewById(R.id.iv_barcode);

        findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        barcodeLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The menu dialog and its listener are built on the first long press only and
                // reused after that.
                if (menuDialog == null) {
                    menuDialog = new BottomButtonDialog(mContext);
                    menuDialog
                            .setOnBottomMenuItemClickListener(new BottomButtonDialog.OnBottomMenuItemClickListener() {
                                @Override
                                public void onMenuItemClick(View v, int position, String text,
                                        Object object) {
                                    // Only position 0, the single save button, triggers the save.
                                    if (position == 0) {
                                        try {
                                            // The snapshot is of barcodeLayout, so anything else
                                            // inside that layout is saved along with the image.
                                            Bitmap bitmap = PicUtils.convertViewToBitmap(barcodeLayout);
                                            PicUtils.saveImageToGallery(getContext(), bitmap);
                                            Toast.makeText(mContext, "已保存到系统相册", Toast.LENGTH_LONG).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(mContext, "保存失败", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });
                }
                menuDialog.showOneButton("保存到手机");
                // Returning false leaves the long press unconsumed, so other handlers on the view
                // still get it.
                return false;
            }
        });
    }
}
