package com.selvoza.typography.sticker;

import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {
    public DrawableSticker(Drawable drawable) {
    }
}
