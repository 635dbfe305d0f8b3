/*
 * Builds the final picture at the size of MainActivity.resultCanvasBitmap: first a background,
 * then that bitmap drawn over it at the origin. The background is the photo when
 * useColorBackground is false, and otherwise a gradient or a solid colour depending on
 * useGradientBackground. The composed bitmap is shown in result_image and written as a PNG to a
 * Typography folder under the public Pictures directory, and a toast reports the path or an error.
 */
package com.selvoza.typography;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.photoeditor.com.R;

import java.io.File;
import java.io.FileOutputStream;

/** Composes the background and the canvas that MainActivity left in its statics, shows the image and saves it. */
public class ResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        Bitmap stickers = MainActivity.resultCanvasBitmap;
        Bitmap result = Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (!MainActivity.useColorBackground) {
            // the photo stood centred in the canvas, fitted to it at its own ratio
            Bitmap photo = MainActivity.resultGpuBitmap;
            // Example: a 1000×800 canvas and a 2000×1000 photo give scale min(0.5, 0.8) = 0.5, a
            // 1000×500 rectangle, left 0 and top 150.
            float scale = Math.min((float) result.getWidth() / photo.getWidth(), (float) result.getHeight() / photo.getHeight());
            float w = photo.getWidth() * scale, h = photo.getHeight() * scale;
            float left = (result.getWidth() - w) / 2, top = (result.getHeight() - h) / 2;
            canvas.drawBitmap(photo, null, new RectF(left, top, left + w, top + h), null);
        } else if (MainActivity.useGradientBackground) {
            GradientDrawable gradient = new GradientDrawable(MainActivity.gradientOrientation,
                    new int[]{MainActivity.gradientStartColor, MainActivity.gradientEndColor});
            gradient.setGradientType(MainActivity.gradientType);
            gradient.setGradientRadius(MainActivity.gradientRadius);
            // The centre is given as fractions of the bounds, so 0.5, 0.5 is the middle of the
            // result whatever its size.
            gradient.setGradientCenter(0.5f, 0.5f);
            gradient.setAlpha(MainActivity.gradientAlpha);
            gradient.setBounds(0, 0, result.getWidth(), result.getHeight());
            gradient.draw(canvas);
        } else {
            canvas.drawColor(MainActivity.backgroundColor);
        }
        // Drawn last so its content sits above every kind of background.
        canvas.drawBitmap(stickers, 0, 0, null);
        ((ImageView) findViewById(R.id.result_image)).setImageBitmap(result);

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Typography");
        // The millisecond timestamp gives each save its own file name, so earlier results stay in
        // place.
        File file = new File(folder, "typography_" + System.currentTimeMillis() + ".png");
        try {
            // mkdirs returns false when the folder already exists, and its result is not checked;
            // a real failure surfaces when the stream is opened.
            folder.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 100 does not change the output.
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Toast.makeText(this, getString(R.string.toast_saved, file.getPath()), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.toast_error), Toast.LENGTH_LONG).show();
        }
    }
}
