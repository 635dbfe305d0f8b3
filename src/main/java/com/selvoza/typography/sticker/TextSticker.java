package com.selvoza.typography.sticker;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;

public class TextSticker extends Sticker {
    public TextSticker(Context context) {}
    public void setText(String text) {}
    public String getText() { return null; }
    public void setTextColor(int color) {}
    public int getTextColor() { return 0; }
    public void setTypeface(Typeface typeface) {}
    public Typeface getTypeface() { return null; }
    public void setTextSize(float size) {}
    public float getTextSize() { return 0; }
    public void setTextAlign(Layout.Alignment alignment) {}
    public Layout.Alignment getTextAlign() { return null; }
    public void setTextAlpha(int alpha) {}
    public int getTextAlpha() { return 255; }
    public void setShadowRadius(int r) {}
    public int getShadowRadius() { return 0; }
    public void setShadowDx(int d) {}
    public int getShadowDx() { return 0; }
    public void setShadowDy(int d) {}
    public int getShadowDy() { return 0; }
    public void setShadowColor(int c) {}
    public int getShadowColor() { return 0; }
    public void refresh() {}
}
