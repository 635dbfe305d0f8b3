/*
 * Loads the image at the EXTRA_SOURCE URI into a CropImageView, lets the user adjust the crop
 * window, and returns the outcome to the caller. Confirm saves the crop as a PNG in the cache
 * directory and returns its file URI with RESULT_OK. A failure returns the exception with
 * CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, and cancel returns RESULT_CANCELED with no data. Each of
 * these paths ends in finish.
 */
package com.selvoza.typography.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.photoeditor.com.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends AppCompatActivity {
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        // A missing extra yields null, which onDraw treats like OFF because neither guideline
        // branch matches it.
        cropImageView.setGuidelines((CropImageView.Guidelines) getIntent().getSerializableExtra(CropImage.EXTRA_GUIDELINES));
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null rather than throwing for data it cannot decode, so this
            // turns that case into an error result.
            if (bitmap == null) throw new IOException("not an image: " + source);
            cropImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            finishWith(null, e);
        }
        findViewById(R.id.cropConfirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timestamped name keeps successive crops from writing to the same file.
                File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".png");
                try (OutputStream out = new FileOutputStream(file)) {
                    cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.PNG, 100, out);
                    finishWith(Uri.fromFile(file), null);
                } catch (Exception e) {
                    finishWith(null, e);
                }
            }
        });
        findViewById(R.id.cropCancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void finishWith(Uri uri, Exception error) {
        // In the calls made here exactly one of uri and error is non-null, and the result code
        // follows the error, so callers can branch on either.
        Intent data = new Intent().putExtra(CropImage.EXTRA_RESULT, new CropImageView.CropResult(uri, error));
        setResult(error == null ? RESULT_OK : CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        finish();
    }
}
