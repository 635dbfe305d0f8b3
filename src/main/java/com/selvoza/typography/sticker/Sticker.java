/*
 * Base for anything placed on the sticker canvas. Subclasses give a size and draw in their own
 * coordinates from (0,0), and the shared matrix maps those into view coordinates for hit tests and
 * bounds.
 */
package com.selvoza.typography.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public abstract class Sticker {
    final Matrix matrix = new Matrix();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        // Mapping the touch back into sticker coordinates lets the test account for rotation and
        // scale.
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= getWidth() && p[1] <= getHeight();
    }

    RectF getMappedBound() {
        RectF r = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(r);
        return r;
    }
}
