package com.braberen.health.viseface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * 圆形预览容器
 * <p>
 * Clips its children to the circle centred in it, as wide as its smaller side. The camera
 * SurfaceView shows only through the hole it punches in the window, and that hole is drawn inside
 * this clip, so the preview appears round.
 */
public class MyFrameLayout extends FrameLayout {
    private final Path circlePath = new Path();

    public MyFrameLayout(Context context) {
        super(context);
        init();
    }

    public MyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Before Lollipop there is no outline clipping, so the clipPath in dispatchDraw is the
        // only clip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Example: a 400x300 view gives diameter 300, left 50, top 0.
                    int diameter = Math.min(view.getWidth(), view.getHeight());
                    int left = (view.getWidth() - diameter) / 2;
                    int top = (view.getHeight() - diameter) / 2;
                    outline.setOval(left, top, left + diameter, top + diameter);
                }
            });
            setClipToOutline(true);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circlePath.reset();
        // The same circle as the outline, kept for dispatchDraw.
        circlePath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The provider reads the size only when asked, so it must be asked again after a
            // resize.
            invalidateOutline();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path stays empty until the first size change, and clipping to it would hide every
        // child.
        if (circlePath.isEmpty()) {
            super.dispatchDraw(canvas);
            return;
        }
        int save = canvas.save();
        canvas.clipPath(circlePath);
        super.dispatchDraw(canvas);
        // Restores the canvas so the circle clip does not reach anything drawn after the children.
        canvas.restoreToCount(save);
    }
}
