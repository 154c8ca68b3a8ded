/*
 * Wraps a View.OnClickListener as a ClickableSpan so that part of a text can be tapped; clicks go
 * to the listener, and the text is drawn in a fixed color.
 */
package com.braberen.health.ui;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Description 点击 Span
 */
public class Clickable extends ClickableSpan {
    private final View.OnClickListener listener;

    public Clickable(View.OnClickListener onClickListener) {
        listener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        listener.onClick(v);
    }

    @Override
    public void updateDrawState(TextPaint ds){
        // super is not called, so only the color is set and the base class's link styling is not
        // applied.
        ds.setColor(Color.parseColor("#7590FA"));
    }
}
