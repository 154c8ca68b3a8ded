/*
 * Draws a rounded rectangle or a circle with a drop shadow, filled with one colour or a horizontal
 * gradient. Builder collects the shape, corner radius, shadow and fill options and passes them to
 * the private constructor. setBounds insets the drawing area so the shadow fits inside the view,
 * and draw paints the shadow pass first and the fill over it. The static helpers build a drawable
 * and set it as a view background on a software layer, since Paint shadow layers on shapes are not
 * drawn by hardware rendering on older Android versions.
 */
package com.braberen.health.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class ShadowDrawable extends Drawable {

    public static final int SHAPE_RECT = 0x0001;
    /**
     * draw treats every shape value other than SHAPE_RECT as a circle.
     */
    public static final int SHAPE_CIRCLE = 0x0002;

    private Paint shadowPaint;
    private Paint fillPaint;

    private int radius;
    private int[] colors;
    private int shape;

    private int shadowDx;
    private int shadowDy;
    private int shadowRadius;

    /**
     * Set only by setBounds; draw needs it to be non-null.
     */
    private RectF bounds;

    private ShadowDrawable(int shape, int[] colors, int radius, int shadowColor, int shadowRadius, int dx, int dy) {
        this.shape = shape;
        this.colors = colors;
        this.radius = radius;
        this.shadowRadius = shadowRadius;
        this.shadowDx = dx;
        this.shadowDy = dy;

        shadowPaint = new Paint();
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setAntiAlias(true);
        // The paint colour is transparent, so this pass contributes only the blurred shadow,
        // offset by dx and dy.
        shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
        shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
    }
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Each side is inset by shadowRadius and shifted against the offset. Example: bounds
        // 0,0,200,100 with shadowRadius 18, dx 4 and dy 0 give 14,18,178,82, so the shadow, moved
        // 4 to the right, still ends within the view.
        bounds = new RectF(left + shadowRadius - shadowDx, top + shadowRadius - shadowDy, right - shadowRadius - shadowDx, bottom - shadowRadius - shadowDy);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {

        // One colour fills solid; two or more make a left-to-right gradient, rebuilt on every
        // draw. LinearGradient rejects fewer than two colours, so an empty array fails here. With
        // null colours the fill keeps the Paint default colour.
        if (null != colors) {
            if (colors.length == 1) {
                fillPaint.setColor(colors[0]);
            } else {
                fillPaint.setShader(new LinearGradient(bounds.left, bounds.height() / 2, bounds.right,
                        bounds.height() / 2, colors, null, Shader.TileMode.CLAMP));
            }
        }

        if (shape == SHAPE_RECT) {
            canvas.drawRoundRect(bounds, radius, radius, shadowPaint);
            canvas.drawRoundRect(bounds, radius, radius, fillPaint);
        } else {
            // The circle's radius is half the shorter side, so a 164 by 64 area gives a circle of
            // radius 32 centred in it.
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, shadowPaint);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, fillPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter reach only the shadow paint; the fill is unaffected.
        shadowPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter cf) {
        shadowPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, because the shadow and corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int shape = SHAPE_RECT;

        /**
         * Defaults: rectangle, corner radius 12, shadow radius 18, no offset, and one transparent
         * fill colour.
         */
        private int radius = 12;

        private int shadowColor = Color.parseColor("#4d000000");
        private int shadowRadius = 18;

        private int dx = 0;
        private int dy = 0;

        private int[] colors;

        public Builder() {
           colors = new int[]{Color.TRANSPARENT};
        }

        public Builder setShape(int shape) {
            this.shape = shape;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public Builder setShadowRadius(int shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }

        public Builder setDx(int dx) {
            this.dx = dx;
            return this;
        }

        public Builder setDy(int dy) {
            this.dy = dy;
            return this;
        }

        public Builder setColor(int color) {
            // Overwrites the first slot of the current array. After setColors, this changes the
            // caller's array in place, so to keep a gradient call setColors after setColor, not
            // before.
            this.colors[0] = color;
            return this;
        }

        public Builder setColors(int[] colors) {
            this.colors = colors;
            return this;
        }

        public ShadowDrawable build() {
            return new ShadowDrawable(shape, colors, radius, shadowColor, shadowRadius, dx, dy);
        }
    }

    public static void setViewBackground(View view, Drawable drawable) {
        // Each helper sets a software layer before attaching the drawable, so that the shadow pass
        // renders.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    public static void applyShadow(View view, int radius, int shadowColor, int shadowRadius, int dx, int dy) {
        ShadowDrawable drawable = new ShadowDrawable.Builder()
                .setRadius(radius)
                .setShadowColor(shadowColor)
                .setShadowRadius(shadowRadius)
                .setDx(dx)
                .setDy(dy)
                .build();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    public static void applyShadowWithColor(View view, int color, int radius, int shadowColor, int shadowRadius, int dx, int dy) {
        ShadowDrawable drawable = new ShadowDrawable.Builder()
                .setColor(color)
                .setRadius(radius)
                .setShadowColor(shadowColor)
                .setShadowRadius(shadowRadius)
                .setDx(dx)
                .setDy(dy)
                .build();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    public static void applyShadowWithShape(View view, int shape, int color, int radius, int shadowColor, int shadowRadius, int dx, int dy) {
        ShadowDrawable drawable = new ShadowDrawable.Builder()
                .setShape(shape)
                .setColor(color)
                .setRadius(radius)
                .setShadowColor(shadowColor)
                .setShadowRadius(shadowRadius)
                .setDx(dx)
                .setDy(dy)
                .build();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    public static void applyShadowWithColors(View view, int[] colors, int radius, int shadowColor, int shadowRadius, int dx, int dy) {
        ShadowDrawable drawable = new ShadowDrawable.Builder()
                .setColors(colors)
                .setRadius(radius)
                .setShadowColor(shadowColor)
                .setShadowRadius(shadowRadius)
                .setDx(dx)
                .setDy(dy)
                .build();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }
}
