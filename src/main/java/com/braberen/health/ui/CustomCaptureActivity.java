/*
 * Hosts a QR code scanning screen. onCreate places the library's CaptureFragment, given the
 * frag_scan layout, into scan_frame and registers analyzeCallback to receive the scan outcome. The
 * callback returns the outcome to the caller and finishes the screen. A button toggles the torch
 * together with the static lightOn flag, which onDestroy resets.
 */
package com.braberen.health.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.braberen.health.R;

public class CustomCaptureActivity extends BaseActivity {
    private CaptureFragment captureFragment;

    /**
     * Static, and set off with the torch in onDestroy, so a reopened scanner starts with the torch
     * off, as its icon shows.
     */
    public static boolean lightOn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cs_capture);
        captureFragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.frag_scan);
        captureFragment.setAnalyzeCallback(analyzeCallback);
        // replace swaps out any fragment already in scan_frame, so only the newly configured
        // fragment remains.
        getSupportFragmentManager().beginTransaction().replace(R.id.scan_frame, captureFragment).commit();
        initView();
    }

    private void initView(){
        final ImageView imageView = (ImageView)findViewById(R.id.select_light);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag, not the hardware, decides which way to switch; the icon is changed to
                // match on each tap.
                if (!lightOn){
                    CodeUtils.isLightEnable(true);
                    lightOn = true;
                    imageView.setImageResource(R.mipmap.light_open);
                }else {
                    CodeUtils.isLightEnable(false);
                    lightOn = false;
                    imageView.setImageResource(R.mipmap.light_close);
                }
            }
        });
        findViewById(R.id.scan_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lightOn = false;
        CodeUtils.isLightEnable(false);
    }

    /**
     * 二维码解析回调函数
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {

        // Success and failure both report RESULT_OK, so callers tell them apart by result_type: 1
        // with the decoded text in result_string, or 2 with an empty string.
        @Override
        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("result_type", 1);
            bundle.putString("result_string", result);
            resultIntent.putExtras(bundle);
            // The outer-class qualifier is needed because inside the anonymous callback, this
            // refers to the callback.
            CustomCaptureActivity.this.setResult(RESULT_OK, resultIntent);
            CustomCaptureActivity.this.finish();
        }

        @Override
        public void onAnalyzeFailed() {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("result_type", 2);
            bundle.putString("result_string", "");
            resultIntent.putExtras(bundle);
            CustomCaptureActivity.this.setResult(RESULT_OK, resultIntent);
            CustomCaptureActivity.this.finish();
        }
    };
}
