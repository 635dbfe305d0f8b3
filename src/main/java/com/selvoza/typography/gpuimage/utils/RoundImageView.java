/*
 * Clips the image to a rectangle with rounded corners. onSizeChanged rebuilds the corner path for
 * each new size, and onDraw clips to that path before the normal image drawing, so nothing outside
 * the curves is painted.
 */
package com.selvoza.typography.gpuimage.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
    private final Path corners = new Path();

    public RoundImageView(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The radius is 8 density-independent pixels, so on a screen of density 2 it is 16 pixels.
        float r = 8 * getResources().getDisplayMetrics().density;
        corners.reset();
        corners.addRoundRect(new RectF(0, 0, w, h), r, r, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(corners);
        super.onDraw(canvas);
        canvas.restore();
    }
}
