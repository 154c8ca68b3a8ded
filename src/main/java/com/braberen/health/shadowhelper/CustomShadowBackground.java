package com.braberen.health.shadowhelper;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 自定义拥有阴影的drawable
 */

public class CustomShadowBackground extends Drawable {

    @Nullable
    private Paint mPaint;
    @Nullable
    private RectF rect;

    @ColorInt
    private int mColor;
    @Nullable
    private int[] colors;
    @Nullable
    private float[] positions;

    @ColorInt
    private int shadowColor;
    @Nullable
    private LinearGradient shader;

    private int cornerRadius;
    private int shadowRadius;
    private int shadowDx;
    private int shadowDy;

    // Kept for the paint, which is built at the first draw and again after a bounds change;
    // alpha is -1 until setAlpha is called.
    private int alpha = -1;
    @Nullable
    private ColorFilter colorFilter;

    /**
     * Arrays and shader are kept by reference, not copied, so later changes to them by the caller
     * show up when the paint is built.
     */
    protected CustomShadowBackground(@ColorInt int mColor, @Nullable int[] colors,
                                     @Nullable float[] positions,
                                     @ColorInt int shadowColor,
                                     @Nullable LinearGradient shader, int cornerRadius, int shadowRadius, int shadowDx, int shadowDy) {
        this.mColor = mColor;
        this.colors = colors;
        this.positions = positions;
        this.shadowColor = shadowColor;
        this.shader = shader;
        this.cornerRadius = cornerRadius;
        this.shadowRadius = shadowRadius;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The rect is computed from the bounds at the first draw and again after they change. It is
        // inset by shadowRadius and shifted against the shadow offset so the shadow fits inside
        // the bounds. Example: bounds 0,0,200,100, radius 16, dx 4, dy 0 gives 12,16,180,84.
        if (rect == null) {
            Rect bounds = getBounds();
            rect = new RectF(bounds.left + shadowRadius - shadowDx, bounds.top + shadowRadius - shadowDy,
                    bounds.right - shadowRadius - shadowDx, bounds.bottom - shadowRadius - shadowDy);
        }
        // Must run after rect is set, because the default gradient spans rect.left to rect.right.
        if (mPaint == null) {
            initPaint();
        }
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, mPaint);
    }

    /**
     * New bounds need a new rect, and a new paint for the default gradient that spans it.
     */
    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        rect = null;
        mPaint = null;
    }

    @Override
    public void setAlpha(int i) {
        alpha = i;
        if (mPaint != null) {
            mPaint.setAlpha(i);
        }
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        if (mPaint != null) {
            mPaint.setColorFilter(colorFilter);
        }
    }

    /**
     * The shadow and the rounded corners leave transparent pixels.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        // Two or more colors give a horizontal gradient, and a supplied shader replaces it. A
        // null, empty or single-entry array draws solid mColor instead.
        if (colors != null && colors.length > 1) {
            // Positions are used only when there is one per color; otherwise null lets
            // LinearGradient spread the colors evenly.
            boolean hasPos = positions != null && positions.length > 0 && positions.length == colors.length;
            mPaint.setShader(shader == null ? new LinearGradient(rect.left, 0, rect.right, 0, colors, hasPos ? positions : null, Shader.TileMode.CLAMP) : shader);
        } else {
            mPaint.setColor(mColor);
        }
        if (alpha != -1) {
            mPaint.setAlpha(alpha);
        }
        mPaint.setColorFilter(colorFilter);
    }
}
