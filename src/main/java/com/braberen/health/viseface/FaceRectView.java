package com.braberen.health.viseface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 人脸框视图
 * <p>
 * Draws the face rects (screen pixels) over the preview, as rects or ovals. Drawing goes through
 * the surface holder, so it may be called from the detector's worker thread; nothing is drawn
 * while the surface does not exist.
 */
public class FaceRectView extends SurfaceView {
    private final Paint paint = new Paint();
    private final int[] location = new int[2];

    public FaceRectView(Context context) {
        super(context);
        init();
    }

    public FaceRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.YELLOW);
    }

    /**
     * 绘制人脸框
     *
     * @param rects  face rects in screen pixels
     * @param color  stroke colour
     * @param isRect true for rects, false for ovals
     */
    public void drawFaceRects(Rect[] rects, int color, boolean isRect) {
        SurfaceHolder holder = getHolder();
        Surface surface = holder.getSurface();
        // No drawing before the surface is created or after it is destroyed, since there would be
        // no canvas to lock.
        if (surface == null || !surface.isValid()) {
            return;
        }
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            // Wipes the previous pass's shapes first. With null rects this is all that gets drawn,
            // which is how clearFaceRects works.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (rects != null) {
                // Rects arrive in screen pixels, and subtracting this view's screen position gives
                // canvas coordinates. Example: view at (0, 200), rect top 300, drawn at 100.
                getLocationOnScreen(location);
                paint.setColor(color);
                for (Rect face : rects) {
                    RectF rect = new RectF(face);
                    rect.offset(-location[0], -location[1]);
                    if (isRect) {
                        canvas.drawRect(rect, paint);
                    } else {
                        canvas.drawOval(rect, paint);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Only a canvas that was actually locked is posted, because unlocking an unlocked
            // surface throws.
            if (canvas != null) {
                try {
                    holder.unlockCanvasAndPost(canvas);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 清除人脸框
     */
    public void clearFaceRects() {
        // The colour has no effect here, because with null rects only the clear is drawn.
        drawFaceRects(null, Color.TRANSPARENT, true);
    }
}
