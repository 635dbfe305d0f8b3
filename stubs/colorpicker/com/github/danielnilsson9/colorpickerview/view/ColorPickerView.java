package com.github.danielnilsson9.colorpickerview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ColorPickerView extends View {
    public interface OnColorChangedListener { void onColorChanged(int color); }
    public ColorPickerView(Context c, AttributeSet a) { super(c, a); }
    public void setOnColorChangedListener(OnColorChangedListener l) {}
}
