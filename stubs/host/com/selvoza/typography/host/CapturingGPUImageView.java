// Host stand-in (Robolectric): GPUImageView.capture() returns the image the view was last given.
// There is no OpenGL renderer here, so no filter can be drawn and the real capture() never returns.
package com.selvoza.typography.host;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = GPUImageView.class, isInAndroidSdk = false)
public class CapturingGPUImageView extends ShadowViewGroup {

    @RealObject
    private GPUImageView view;

    @Implementation
    protected Bitmap capture() {
        // Returns GPUImage's own bitmap, not a new one.
        return ReflectionHelpers.getField(view.getGPUImage(), "mCurrentBitmap");
    }
}
