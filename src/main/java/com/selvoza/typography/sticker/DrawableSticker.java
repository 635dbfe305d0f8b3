/*
 * Wraps a Drawable as a sticker whose size is the drawable's intrinsic size and which draws from
 * the origin, leaving placement to the sticker's matrix.
 */
package com.selvoza.typography.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        // Bounds are set once from the intrinsic size, so what draw paints matches what getWidth
        // and getHeight report.
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }
}
