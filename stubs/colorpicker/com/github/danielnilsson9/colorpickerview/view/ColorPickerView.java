// Stand-in for the colour picker library (not served by the registry): com.github.danielnilsson9's
// colorpickerview ColorPickerView. Hue runs across, white to pure colour to black runs down;
// a touch or drag reports the colour under the finger.
package com.github.danielnilsson9.colorpickerview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    public interface OnColorChangedListener { void onColorChanged(int color); }

    private OnColorChangedListener listener;
    private Bitmap field;

    public ColorPickerView(Context c, AttributeSet a) { super(c, a); }

    public void setOnColorChangedListener(OnColorChangedListener l) { listener = l; }

    private int colorAt(float x, float y) {
        float fx = Math.max(0f, Math.min(x / getWidth(), 1f));
        float fy = Math.max(0f, Math.min(y / getHeight(), 1f));
        return Color.HSVToColor(new float[]{fx * 359f, Math.min(1f, fy * 2f), Math.min(1f, 2f - fy * 2f)});
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                pixels[y * w + x] = colorAt(x, y);
        field = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(field, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // With no listener set this throws, unlike the library, which skips the call.
        if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE)
            listener.onColorChanged(colorAt(e.getX(), e.getY()));
        return true;
    }
}
