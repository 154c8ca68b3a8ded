/*
 * Draws a ring that is a stroked circle inside the view's width, centered vertically in a view
 * that may be taller than it is wide. Color and border width come from XML attributes. The three
 * place methods size the view to layoutWidth by layoutWidth plus twice pre_height_margin, center
 * it horizontally, and differ only in the top margin resource they use. The circle's bounds are
 * cached after the first draw and dropped on each size change.
 */
package com.braberen.health.viseface;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.gyf.barlibrary.ImmersionBar;
import com.braberen.health.R;
import com.braberen.health.utils.MyLog;

public class CircleView2 extends View {
    private int borderWidth;
    private Paint paint;
    /**
     * Replaced by attribute index 0 when attributes are present, with opaque green as that
     * attribute's default.
     */
    private int borderColor = getResources().getColor(R.color.camera_border_inline);
    private RectF rect;

    private int circleMarginTop = getResources().getDimensionPixelSize(R.dimen.camera_preview_circle_margin_top);
    private int camera_preview_inner_circle_margin_top = getResources().getDimensionPixelSize(R.dimen.camera_preview_inner_circle_margin_top);
    private int camera_preview_outer_circle_margin_top = getResources().getDimensionPixelSize(R.dimen.camera_preview_outer_circle_margin_top);

    private int circle_view_base_top = getResources().getDimensionPixelSize(R.dimen.circle_view_base_top);
    private int cameraLayoutMarginTop = getResources().getDimensionPixelSize(R.dimen.camera_layout_margin_top);
    private int circle_view_inner = getResources().getDimensionPixelSize(R.dimen.circle_view_inner);

    public CircleView2(Context context) {
        super(context);
        readAttributes(context, null, -1, -1);
    }

    public CircleView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, -1, -1);
    }

    public CircleView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, -1);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Without attributes (the one-argument constructor) borderWidth stays 0 and onDraw()
        // draws nothing.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleView2, defStyleAttr, defStyleRes);

            borderColor = typedArray.getColor(0, 0xFF00FF00);
            // Index 1 of the styleable, falling back to the circle_border_width dimension; the
            // float is truncated to whole pixels.
            borderWidth = (int) typedArray.getDimension(1, getResources().getDimensionPixelSize(R.dimen.circle_border_width));

            typedArray.recycle();
        }
        init();
    }

    /**
     * For example, layoutWidth 600 and pre_height_margin 50 give a 600x700 view, leaving 50 px
     * above and below the circle.
     */
    public void placeCircle(int layoutWidth, int pre_height_margin, int height) {
        //LayoutParams参数中，包含了控件需要的宽、高参数
        RelativeLayout.LayoutParams param =
                new RelativeLayout.LayoutParams(layoutWidth, layoutWidth + 2 * pre_height_margin);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        param.setMargins(0, circleMarginTop + circle_view_base_top, 0, 0);
        setLayoutParams(param);
        // init() builds a fresh Paint from the current borderColor.
        init();
    }


    public void placeInnerCircle(int layoutWidth, int pre_height_margin, int height) {
        //LayoutParams参数中，包含了控件需要的宽、高参数
        RelativeLayout.LayoutParams param =
                new RelativeLayout.LayoutParams(layoutWidth, layoutWidth + 2 * pre_height_margin);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        param.setMargins(0, camera_preview_inner_circle_margin_top + circle_view_base_top, 0, 0);
        setLayoutParams(param);
        init();
    }

    /**
     * Same sizing as placeCircle(); only the top margin resource differs.
     */
    public void placeOuterCircle(int layoutWidth, int pre_height_margin, int height) {
        //LayoutParams参数中，包含了控件需要的宽、高参数
        RelativeLayout.LayoutParams param =
                new RelativeLayout.LayoutParams(layoutWidth, layoutWidth + 2 * pre_height_margin);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        param.setMargins(0, camera_preview_outer_circle_margin_top + circle_view_base_top, 0, 0);
        setLayoutParams(param);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);

        paint = new Paint();
        paint.setColor(borderColor);
        // STROKE draws only the outline, giving a ring rather than a filled disc.
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dropping the cached rect makes the next onDraw() recompute the bounds for the new size.
        rect = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderWidth != 0) {
            paint.setStrokeWidth(borderWidth);

            // The context must be an Activity, or this cast throws.
            ImmersionBar.getStatusBarHeight((Activity) getContext());

            // The bounds are inset by half the border, because a stroke is centered on its path.
            // With width 600, height 700 and border 10: left 5, top 50+5 = 55, right 595, bottom
            // 50+600−5 = 645, so the stroke spans 50 to 650 vertically.
            int left = borderWidth / 2;
            int top = (getHeight() - getWidth()) / 2 + borderWidth / 2 + 0;
            int right = getWidth() - borderWidth / 2;
            int bottom = (getHeight() - getWidth()) / 2 + getWidth() - borderWidth / 2 + 0;

            MyLog.d("cameraLayoutMarginTop  " + cameraLayoutMarginTop);
            MyLog.d("circle_view_inner  " + circle_view_inner);
            MyLog.d("圆圈 left " + left);
            MyLog.d("圆圈 top " + top);
            MyLog.d("圆圈 right " + right);
            MyLog.d("圆圈 bottom " + bottom);

            // The rect is computed on the first draw and again after a size change.
            if (rect == null) {
                rect = new RectF(left, top, right, bottom);
            }

            // Sweeping from 0 to 360 degrees with useCenter false draws the full circle outline.
            canvas.drawArc(rect, 0, 360, false, paint);
        }
    }
}
