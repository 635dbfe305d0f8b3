package com.selvoza.typography.gpuimage.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
    public RoundImageView(Context context, AttributeSet attrs) { super(context, attrs); }
}
