/*
 * Collects fill, gradient and shadow settings in a chained builder, and each build call passes the
 * current values to a new CustomShadowBackground. Every setter returns the same builder, so calls
 * can be chained.
 */
package com.braberen.health.shadowhelper;

import android.graphics.LinearGradient;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;

public class ShadowConfig {
    public static class Builder {
        // Default fill and shadow: the colors of R.color.primary_material_dark and
        // R.color.primary_text_disabled_material_dark (the fields hold colors, not resource ids).
        @ColorInt
        private int mColor = 0xFF212121;
        /**
         * When null or shorter than two entries, the drawable paints solid mColor instead of a
         * gradient.
         */
        private int[] colors;
        @Nullable
        private float[] positions;
        @ColorInt
        private int shadowColor = 0x4DFFFFFF;
        /**
         * If set, it replaces the default horizontal gradient, but only while colors has two or
         * more entries.
         */
        private LinearGradient shader;

        private int cornerRadius = 10;
        /**
         * Also insets the drawn rect on each side, so with radius 16 a 200-wide background draws a
         * 168-wide shape.
         */
        private int shadowRadius = 16;
        private int shadowDx = 0;
        private int shadowDy = 0;

        public Builder() {
            shadowDx = 0;
            shadowDy = 0;
        }

        public Builder setColor(@ColorInt int mColor) {
            this.mColor = mColor;
            return this;
        }

        public Builder setShadowColor(@ColorInt int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public Builder setColors(@Nullable int[] colors) {
            this.colors = colors;
            return this;
        }

        public Builder setPositions(@Nullable float[] positions) {
            this.positions = positions;
            return this;
        }

        public Builder setShader(@Nullable LinearGradient shader) {
            this.shader = shader;
            return this;
        }

        public Builder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder setShadowRadius(int shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }

        public Builder setShadowDx(int shadowDx) {
            this.shadowDx = shadowDx;
            return this;
        }

        public Builder setShadowDy(int shadowDy) {
            this.shadowDy = shadowDy;
            return this;
        }

        /**
         * Arrays and shader go in by reference, so several drawables built from one builder share
         * them.
         */
        public CustomShadowBackground build() {
            return new CustomShadowBackground(mColor, colors, positions, shadowColor, shader, cornerRadius, shadowRadius, shadowDx, shadowDy);
        }
    }
}
