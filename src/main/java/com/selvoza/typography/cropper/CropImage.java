/*
 * Entry point for the crop screen: activity(uri) returns a builder that records the source image
 * and guideline mode, and start launches CropImageActivity for a result under
 * CROP_IMAGE_ACTIVITY_REQUEST_CODE. The caller reads the outcome in onActivityResult with
 * getActivityResult, which unwraps the CropResult that the crop screen put under EXTRA_RESULT.
 */
package com.selvoza.typography.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    /**
     * Intent keys shared with CropImageActivity, which reads the source and guidelines and writes
     * the result under them.
     */
    static final String EXTRA_SOURCE = "source", EXTRA_GUIDELINES = "guidelines", EXTRA_RESULT = "result";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static CropImageView.CropResult getActivityResult(Intent data) {
        // A cancel finishes with no data, so callers get null here and must check for it.
        return data == null ? null : data.getParcelableExtra(EXTRA_RESULT);
    }

    public static class ActivityBuilder {
        private final Uri uri;
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;

        ActivityBuilder(Uri uri) {
            this.uri = uri;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public void start(final Activity activity) {
            final Intent intent = new Intent(activity, CropImageActivity.class)
                    .putExtra(EXTRA_SOURCE, uri).putExtra(EXTRA_GUIDELINES, guidelines);
            // Posting to the UI thread lets start be called from a background thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                }
            });
        }
    }
}
