/*
 * Hosts the camera preview in a circular layout. Construction reads width and border width from
 * XML attributes and starts a 50 ms timer. On the main thread that timer keeps rescheduling itself
 * until setCameraPreview() has supplied a preview. show() then sets the camera picture size and
 * starts the preview. It builds a container whose height follows the preview aspect ratio, with
 * the FaceRectView stacked on top. timerTask is shared between the timer thread and the main
 * thread, and release() cancels both it and the timer.
 */
package com.braberen.health.viseface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.DeviceUtils;
import com.braberen.health.R;
import com.braberen.health.utils.MyLog;
import com.braberen.health.utils.MyUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 圆形相机视图
 */

public class CircleCameraLayout extends RelativeLayout {
    private int layoutWidth = 0;
    private int borderWidth = 0;
    private CameraPreview cameraPreview;
    private FaceRectView faceRectView;
    private Timer timer;
    private TimerTask timerTask;
    private Context mContext;

    private int cameraLayoutMarginTop = getResources().getDimensionPixelSize(R.dimen.camera_layout_margin_top);
    /**
     * Top margin of the preview container in show(); on model MIX2 it is raised by 200 px before
     * use.
     */
    private int camera_layout_margin_top3 = getResources().getDimensionPixelSize(R.dimen.camera_layout_margin_top3);
    private int circle_view_inner = getResources().getDimensionPixelSize(R.dimen.circle_view_inner);
    private int circle_view_outer = getResources().getDimensionPixelSize(R.dimen.circle_view_outer);

    public CircleCameraLayout(Context context) {
        super(context);
        init(context, null, -1, -1);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CircleCameraLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public CircleCameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1, -1);
    }

    public CircleCameraLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, -1);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mContext = context;
        faceRectView = new FaceRectView(context);
        // One Timer per view; release() cancels it and sets it to null.
        timer = new Timer();
        // Without attributes (the one-argument constructor) layoutWidth and borderWidth stay 0.
        if (attrs != null) {
            //获取自定義屬性
            TypedArray tp =
                    context.obtainStyledAttributes(attrs, R.styleable.CircleCameraLayout, defStyleAttr, defStyleRes);

            // The float dimension is truncated to whole pixels; when the attribute is absent
            // layoutWidth becomes -2.
            layoutWidth = (int) tp.getDimension(2, -2);
            borderWidth = (int) tp.getDimension(0,
                    getResources().getDimensionPixelSize(R.dimen.circle_border_width));

            tp.recycle();
        }
        // Starts polling for a preview as soon as the view is built.
        scheduleShow();
    }

    public void setCameraPreview(CameraPreview preview) {
        cameraPreview = preview;
    }

    public void release() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void scheduleShow() {
        // The task fires on the Timer's background thread, so the view work is posted to the main
        // looper, where Android requires view changes to run.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // release() came after the timer fired: nothing more to show.
                        if (timerTask == null) {
                            return;
                        }
                        // Clearing timerTask before showing means a later release() finds nothing
                        // pending.
                        timerTask.cancel();
                        timerTask = null;
                        if (cameraPreview != null) {
                            show();
                        } else {
                            // No preview yet, so another 50 ms wait is queued, and this repeats
                            // until setCameraPreview() is called.
                            scheduleShow();
                        }
                    }
                });
            }
        };

        // A one-shot delay of 50 ms, not a repeating schedule.
        timer.schedule(timerTask, 50);
    }

    private void show() {
        try {
            RelativeLayout layout = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams param =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layout.setBackgroundColor(Color.TRANSPARENT);

            layout.setClipChildren(false);
            Camera camera = cameraPreview.getCamera();
            Camera.Parameters params = camera.getParameters();
            //获取已支持的预览尺寸
            List<Camera.Size> preSizeList = params.getSupportedPreviewSizes();
            for (Camera.Size szize : preSizeList) {
                MyLog.d("人脸识别 1 preSizeList size.width " + szize.width);
                MyLog.d("人脸识别 1 preSizeList size.height " + szize.height);
            }
            try {
                // The picture size is matched to the current preview size. If the camera rejects
                // it, the catch falls back to 1920x1080 and sets FaceUtil.force, which later
                // shortens the container.
                params.setPictureSize(params
                        .getPreviewSize().width,
                        params.getPreviewSize().height);
                camera.setParameters(params);
            } catch (Exception ex) {
                MyLog.d("人脸识别1 CircleCameraLayout  重新寻找预览尺寸 强制默认值");
                // FaceUtil.force is static, so the fallback stays visible to other code after this
                // call.
                FaceUtil.force = true;
                params.setPictureSize(1920,
                        1080);
                camera.setParameters(params);
                ex.printStackTrace();
                MyUtils.writeLog("人脸识别1 FaceUtil  重新寻找预览尺寸 强制默认值");
                MyUtils.logException(ex, "");
            }
            // The preview starts only after the parameters are applied.
            camera.startPreview();

            MyFrameLayout cameraContainer = new MyFrameLayout(mContext);
            int cameraPreviewWidth, cameraPreviewHeight;

            Camera.Size preSize = cameraPreview.getCameraSize();
            // Width-over-height of the preview size is applied to the layout width. For example, a
            // 1280x720 preview with layoutWidth 600 gives 1280/720 × 600 = 1066.67, truncated to
            // 1066 px tall.
            cameraPreviewHeight = (int) (((float) preSize.width / preSize.height) * layoutWidth);
            cameraPreviewWidth = layoutWidth;
            int lp_height = cameraPreviewHeight;
            MyLog.d("相机高度 cameraHeight0 " + lp_height);
            MyLog.d("相机高度 preSize.height " + preSize.height);
            MyLog.d("相机高度 preSize.width " + preSize.width);
            MyLog.d("相机高度 FaceUtil.force " + (FaceUtil.force));
            MyUtils.writeLog("相机高度 cameraHeight0:" + lp_height);
            MyUtils.writeLog("相机高度 preSize.height" + preSize.height);
            MyUtils.writeLog("相机高度 preSize.width" + preSize.width);
            MyUtils.writeLog("相机高度 cameraHeight0:" + lp_height);
            MyUtils.writeLog("人脸识别0 FaceUtil.force " + (FaceUtil.force));
            // After the forced fallback the container is 100 px shorter, except on model MIX2.
            if (FaceUtil.force) {
                if (!"MIX2".equals(DeviceUtils.getModel())) {
                    lp_height = cameraPreviewHeight - 100;
                }
            }
            MyUtils.writeLog("相机高度 cameraHeight1:" + lp_height);
            RelativeLayout.LayoutParams containerParam = new RelativeLayout.LayoutParams(cameraPreviewWidth, lp_height);
            containerParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            if ("MIX2".equals(DeviceUtils.getModel())) {
                camera_layout_margin_top3 = camera_layout_margin_top3 + 200;
            }
            containerParam.setMargins(0, camera_layout_margin_top3, 0, 0);
            cameraContainer.setLayoutParams(containerParam);

            cameraContainer.addView(cameraPreview);
            cameraContainer.setBackgroundColor(Color.TRANSPARENT);

            // FaceRectView has its own surface; putting it on top with a translucent format lets
            // the face box draw over the preview while the preview stays visible.
            faceRectView.setZOrderOnTop(true);
            faceRectView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

            // The subtraction and halving use integer division before the float conversion. With
            // lp_height 1066, layoutWidth 600 and borderWidth 10: 466/2 − 5 = 228, so the outer
            // layout gets −228 px top and bottom margins, trimming the 1066 px child to 610 px,
            // the circle width plus border.
            float borderSize = (lp_height - layoutWidth) / 2 - borderWidth / 2;
            int margin = -(int) borderSize;
            param.setMargins(0, margin, 0, margin);
            layout.setLayoutParams(param);

            // Adding the camera first puts it under the face box in drawing order.
            layout.addView(cameraContainer); //先添加相机视图
            if (faceRectView != null) {
                layout.addView(faceRectView);  //添加人脸框视图
            }
            // Any failure above is caught and logged, and nothing is added to this view.
            addView(layout);
        } catch (Exception e) {
            MyUtils.logException(e, "");
            e.printStackTrace();
        }
    }


    public FaceRectView getFaceRectView() {
        return faceRectView;
    }

    public CameraPreview getCameraPreview() {
        return cameraPreview;
    }
}
