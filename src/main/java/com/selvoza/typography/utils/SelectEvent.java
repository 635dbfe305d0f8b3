/*
 * Event that carries a chosen URL and a flag for whether it refers to a sticker.
 */
package com.selvoza.typography.utils;

public class SelectEvent {
    public String url;
    public boolean isSticker;
}
