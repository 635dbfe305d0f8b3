package com.selvoza.typography.sticker;

public abstract class Sticker {
}
