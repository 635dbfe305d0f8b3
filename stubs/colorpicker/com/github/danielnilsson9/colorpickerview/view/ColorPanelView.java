package com.github.danielnilsson9.colorpickerview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ColorPanelView extends View {
    private int color;
    public ColorPanelView(Context c, AttributeSet a) { super(c, a); }
    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
}
