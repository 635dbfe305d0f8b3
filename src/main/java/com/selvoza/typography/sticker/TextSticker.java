/*
 * Draws text as a sticker. A StaticLayout is built at the text's natural width, so the sticker is
 * exactly as big as its text. The setters for text, typeface, size and alignment only store
 * values, and refresh() must be called after them to rebuild the layout. Colour, alpha and shadow
 * are applied on every draw. refresh() also shifts the matrix so that a resized sticker keeps its
 * center.
 */
package com.selvoza.typography.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextSticker extends Sticker {
    private final Context context;
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private StaticLayout layout;
    private String text = "";
    private int textColor = Color.WHITE, textAlpha = 255;
    /**
     * The size is in scaled pixels and is converted for the current display in refresh.
     */
    private float textSize = 40;
    private Typeface typeface;
    private Layout.Alignment textAlign = Layout.Alignment.ALIGN_CENTER;
    private int shadowRadius, shadowDx, shadowDy, shadowColor = Color.BLACK;

    public TextSticker(Context context) {
        this.context = context;
        refresh();
    }

    public void refresh() {
        // On the first call both sizes are 0, because layout is still null.
        int oldW = getWidth(), oldH = getHeight();
        paint.setTypeface(typeface);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                context.getResources().getDisplayMetrics()));
        // Rounded up so the widest line fits without wrapping.
        int w = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        layout = new StaticLayout(text, paint, w, textAlign, 1f, 0f, false);
        // Keeps the center fixed. The pre-translation works in the sticker's own units, so text
        // that grows from 100 to 140 wide moves its origin left by 20, before any scale or
        // rotation applies.
        matrix.preTranslate((oldW - getWidth()) / 2f, (oldH - getHeight()) / 2f);
    }

    @Override
    public int getWidth() {
        return layout == null ? 0 : layout.getWidth();
    }

    @Override
    public int getHeight() {
        return layout == null ? 0 : layout.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(textColor);
        // Multiplies the colour's own alpha by textAlpha, so a colour with alpha 255 and a
        // textAlpha of 128 draws at 128. setColor also sets alpha, which is why setAlpha must come
        // after it.
        paint.setAlpha(Color.alpha(textColor) * textAlpha / 255);
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        layout.draw(canvas);
    }

    public void setText(String text) { this.text = text; }
    public String getText() { return text; }
    public void setTextColor(int color) { textColor = color; }
    public int getTextColor() { return textColor; }
    public void setTypeface(Typeface typeface) { this.typeface = typeface; }
    public Typeface getTypeface() { return typeface; }
    public void setTextSize(float size) { textSize = size; }
    public float getTextSize() { return textSize; }
    public void setTextAlign(Layout.Alignment alignment) { textAlign = alignment; }
    public Layout.Alignment getTextAlign() { return textAlign; }
    public void setTextAlpha(int alpha) { textAlpha = alpha; }
    public int getTextAlpha() { return textAlpha; }
    public void setShadowRadius(int r) { shadowRadius = r; }
    public int getShadowRadius() { return shadowRadius; }
    public void setShadowDx(int d) { shadowDx = d; }
    public int getShadowDx() { return shadowDx; }
    public void setShadowDy(int d) { shadowDy = d; }
    public int getShadowDy() { return shadowDy; }
    public void setShadowColor(int c) { shadowColor = c; }
    public int getShadowColor() { return shadowColor; }
}
