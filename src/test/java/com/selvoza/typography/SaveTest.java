/*
 * Tests saving the canvas under native graphics, so the pixels read back are really drawn. open
 * can grant storage first and waits until the canvas has been laid out. save() adds a blue 20x20
 * sticker, presses save, runs ResultActivity, then decodes the file in Pictures/Typography and
 * checks its size and centre pixel. Each background test then checks pixels that only its
 * background can produce, and the last test follows the permission flow when storage is not
 * granted.
 */
package com.selvoza.typography;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;

import com.github.danielnilsson9.colorpickerview.view.ColorPanelView;
import com.photoeditor.com.R;
import com.selvoza.typography.sticker.DrawableSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {

    private MainActivity a;

    private void open(boolean storage) throws Exception {
        if (storage) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The saved image must match the canvas size, so layout has to be finished first. The
        // wait's return value is ignored.
        Host.waitFor(() -> a.canvasView.getWidth() > 0);
    }

    /** The user answers the storage permission request that the app has just made. */
    private void answer(int result) {
        // The permission request sits in the started-activity queue. Feeding it back with these
        // two extras reaches the activity as its permission result.
        Intent request = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    private static Bitmap solid(int color, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Adds a blue square sticker in the middle, saves, and reads back the saved file. */
    private Bitmap save() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // The sticker's blue is expected at the saved image's centre.
        a.canvasView.addSticker(new DrawableSticker(new BitmapDrawable(a.getResources(), solid(Color.BLUE, 20, 20))));
        a.action_save.performClick();
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        Robolectric.buildActivity(ResultActivity.class, result).setup();
        // Files are listed only after ResultActivity has run. The first one is taken as the saved
        // image, and its path must appear in the latest toast.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Typography").listFiles();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getPath()));
        Bitmap image = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
        assertEquals(a.canvasView.getWidth(), image.getWidth());
        assertEquals(a.canvasView.getHeight(), image.getHeight());
        assertEquals(Color.BLUE, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
        return image;
    }

    @Test
    public void savesPhotoBackground() throws Exception {
        open(true);
        // A 40x20 photo keeps its 2:1 shape across the canvas width. For example, on a 480-wide
        // canvas it is 240 high, with its top at h/2 - 120, that is h/2 - w/4.
        MainActivity.applyBackgroundImage(a, new BitmapDrawable(a.getResources(), solid(Color.RED, 40, 20)));
        Bitmap image = save();
        int h = image.getHeight(), w = image.getWidth();
        assertEquals(Color.RED, image.getPixel(2, h / 2));
        // Two pixels below the photo's top edge are red, and two above it are fully transparent
        // (0).
        assertEquals(Color.RED, image.getPixel(w / 2, h / 2 - w / 4 + 2));
        assertEquals(0, image.getPixel(w / 2, h / 2 - w / 4 - 2));
    }

    @Test
    public void savesColourBackground() throws Exception {
        open(true);
        a.findViewById(R.id.choose_photo).performClick();
        // The colour option opens a picker dialog. Its new-colour panel is set and confirmed with
        // OK.
        MainActivity.getDialog(a).getHolderView().findViewById(R.id.selectColorButton).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ColorPanelView) picker.findViewById(R.id.colorpickerview__color_panel_new)).setColor(Color.GREEN);
        picker.findViewById(R.id.fontColorOkButton).performClick();
        assertEquals(Color.GREEN, save().getPixel(1, 1));
    }

    @Test
    public void savesGradientBackground() throws Exception {
        // The gradient statics are set before the activity opens. A left-to-right red-to-blue
        // gradient must save with a red left edge and a blue right edge.
        MainActivity.gradientType = GradientDrawable.LINEAR_GRADIENT;
        MainActivity.gradientOrientation = GradientDrawable.Orientation.LEFT_RIGHT;
        MainActivity.gradientStartColor = Color.RED;
        MainActivity.gradientEndColor = Color.BLUE;
        open(true);
        a.findViewById(R.id.choose_photo).performClick();
        MainActivity.getDialog(a).getHolderView().findViewById(R.id.selectGradientButton).performClick();
        Bitmap image = save();
        assertTrue(Color.red(image.getPixel(1, 1)) > 240 && Color.blue(image.getPixel(image.getWidth() - 2, 1)) > 240);
    }

    @Test
    public void savingAsksForStorageFirst() throws Exception {
        open(false);
        // Without storage, the start-up request is answered with a denial, which toasts.
        answer(PackageManager.PERMISSION_DENIED);
        String denied = ShadowToast.getTextOfLatestToast();
        // Save then toasts a second time and asks again with code 102.
        a.action_save.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(102, shadowOf(a).getLastRequestedPermission().requestCode);
        answer(PackageManager.PERMISSION_GRANTED);
        assertNotEquals(denied, ShadowToast.getTextOfLatestToast());
        // Granting changes the toast but saves nothing. No activity is started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
