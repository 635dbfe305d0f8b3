package com.selvoza.typography;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Holds the solid background colour as its image, so that the image alpha shows on the colour. */
public class CustomImageView extends ImageView {

    /**
     * Stored next to the drawable so getBackgroundColor can return the colour without reading it
     * back from the ColorDrawable.
     */
    private int backgroundColor;

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        setImageDrawable(new ColorDrawable(color));
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
