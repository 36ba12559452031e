package com.app.batterymon.uiPlugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image clipped to a circle, without border.
 */
public class RoundImageViewNoBorder extends ImageView
{
    private final Path mClipPath = new Path();

    public RoundImageViewNoBorder(Context context) {
        super(context);
    }

    public RoundImageViewNoBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageViewNoBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        // The circle fills the smaller side, centred in the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mClipPath.reset();
        mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
