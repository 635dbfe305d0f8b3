// Stand-in for the colour picker library (not served by the registry): com.github.danielnilsson9's
// colorpickerview ColorPanelView, a panel that shows one colour.
package com.github.danielnilsson9.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class ColorPanelView extends View {
    private int color = Color.BLACK;

    public ColorPanelView(Context c, AttributeSet a) { super(c, a); }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() { return color; }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(color);
    }
}
