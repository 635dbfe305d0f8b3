package com.selvoza.typography.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class StickerView extends FrameLayout {
    public boolean locked;
    public StickerView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setLocked(boolean locked) { this.locked = locked; }
    public void updateSticker(Sticker sticker) {}
    public void addSticker(Sticker sticker) {}
    public void setConstrained(boolean constrained) {}
    public void setOnStickerOperationListener(OnStickerOperationListener l) {}
    public Bitmap createBitmap() { return null; }

    public interface OnStickerOperationListener {
        void onStickerSelected(Sticker sticker);
        void onStickerTouched(Sticker sticker);
        void onStickerMoved(Sticker sticker);
        void onStickerReleased(Sticker sticker);
        void onStickerEditRequested(Sticker sticker);
        void onStickerSelectionToggled(Sticker sticker);
        void onStickerTransformed(Sticker sticker);
        void onStickerFocused(Sticker sticker);
    }
}
