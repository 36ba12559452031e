/*
 * Makes the circle-clipped image view a clickable, focusable button. On each drawable-state change
 * it tints the image while pressed and clears the tint otherwise; the parent class does the
 * clipping.
 */
package com.app.batterymon.uiPlugin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

/**
 * A circular image button: its image is clipped to a circle, and it darkens while pressed.
 */
public class CircleButton extends RoundImageViewNoBorder
{
    /**
     * Black at alpha 60 of 255 (about 24%), laid over the image with SRC_ATOP so only the image's
     * own pixels darken.
     */
    private static final int PRESSED_TINT = Color.argb(60, 0, 0, 0);

    public CircleButton(Context context) {
        this(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            setColorFilter(PRESSED_TINT, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
