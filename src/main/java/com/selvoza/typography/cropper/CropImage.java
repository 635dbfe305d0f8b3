package com.selvoza.typography.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropImage {
    public static ActivityBuilder activity(Uri uri) { return new ActivityBuilder(); }
    public static CropImageView.CropResult getActivityResult(Intent data) { return null; }
    public static class ActivityBuilder {
        public ActivityBuilder setGuidelines(CropImageView.Guidelines g) { return this; }
        public void start(Activity activity) {}
    }
}
