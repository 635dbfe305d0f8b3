/*
 * Event that carries a single bitmap from sender to receiver.
 */
package com.selvoza.typography.utils;

import android.graphics.Bitmap;

public class StickerEvent {
    public Bitmap bitmap;
}
