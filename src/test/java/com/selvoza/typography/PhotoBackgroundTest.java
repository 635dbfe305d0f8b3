/*
 * Tests how a photo becomes the background: picking from the gallery or camera, cropping, a logo
 * from the gallery, the crop geometry, and the picker and crop error callbacks. setUp writes a
 * 160x100 PNG that is red except for a blue bottom-right quarter, and each test feeds it through
 * the flows. Results are passed back by hand with receiveResult or onActivityResult(203, ...),
 * because Robolectric runs each screen on its own. Widths of 160 in the asserts show that the
 * source image arrived unscaled.
 */
package com.selvoza.typography;

import static android.Manifest.permission.*;
import static android.app.Activity.*;
import static android.graphics.Color.*;
import static android.view.MotionEvent.*;
import static com.selvoza.typography.cropper.CropImage.*;
import static com.selvoza.typography.easyphotopicker.EasyImage.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import com.photoeditor.com.R;
import com.selvoza.typography.cropper.*;
import com.selvoza.typography.easyphotopicker.DefaultCallback;
import com.selvoza.typography.sticker.*;
import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhotoBackgroundTest {
    File img;
    Uri uri;
    MainActivity a;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its path strategies in a static cache. Clearing it makes them be
        // built again for this test's application.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Storage is granted before the activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Bitmap b = Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(RED);
        // Clipping to (80,50)-(160,100) limits the blue fill to the bottom-right quarter; the rest
        // stays red.
        c.clipRect(80, 50, 160, 100);
        c.drawColor(BLUE);
        img = File.createTempFile("img", ".png");
        b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(img));
        uri = Uri.fromFile(img);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idles 10 ms of looper time so short delayed posts also run.
     */
    void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); }
    Intent next() { return shadowOf(a).getNextStartedActivityForResult().intent; }
    CropImageActivity cropScreen() { return Robolectric.buildActivity(CropImageActivity.class, next()).setup().get(); }

    Intent pick() { return pick(R.id.bgButton, R.id.selectGalleryButton); }
    /**
     * Clicks a button, then a dialog option, and returns the intent that was started for a result.
     */
    Intent pick(int button, int option) {
        choose(button, option);
        return next();
    }
    void choose(int button, int option) {
        a.findViewById(button).performClick();
        idle();
        a.dialog.getHolderView().findViewById(option).performClick();
    }

    void crop(int button) {
        CropImageActivity c = cropScreen();
        c.findViewById(button).performClick();
        // The crop result goes back to MainActivity under request code 203, and idling lets it
        // apply the background.
        a.onActivityResult(203, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        idle();
    }

    void assertBackground() throws Exception {
        assertEquals(View.VISIBLE, a.gpuImageView.getVisibility());
        assertEquals(View.VISIBLE, a.txt_option.getVisibility());
        assertTrue(a.bgEffect.isEnabled());
        assertEquals(160, a.gpuImageView.capture().getWidth());
    }

    @Test
    public void galleryBackground() throws Exception {
        // The first pick asks for the camera permission. Its intent is left unused and the
        // permission is granted afterwards.
        pick();
        assertEquals(CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(a.getApplication()).grantPermissions(CAMERA);
        // Cancelling the crop leaves the choose prompt visible. The second round's confirm sets
        // the background.
        for (int button : new int[]{R.id.cropCancelButton, R.id.cropConfirmButton}) {
            assertEquals(View.VISIBLE, a.choose_photo.getVisibility());
            shadowOf(a).receiveResult(pick(), RESULT_OK, new Intent().setData(uri));
            crop(button);
        }
        assertBackground();
    }

    @Test
    public void cameraBackground() throws Exception {
        shadowOf(a.getApplication()).grantPermissions(CAMERA);
        for (int result : new int[]{RESULT_CANCELED, RESULT_OK}) {
            Intent chooser = pick();
            // The chooser has already prepared the file a camera would write to, and the test
            // copies the image into it.
            File photo = getLastCameraPhoto(a);
            Files.copy(img.toPath(), photo.toPath());
            shadowOf(a).receiveResult(chooser, result, null);
            // A cancelled result deletes that file, while RESULT_OK keeps it and queues the crop
            // screen used below.
            assertEquals(result == RESULT_OK, photo.exists());
        }
        crop(R.id.cropConfirmButton);
        assertBackground();
    }

    @Test
    public void ownLogo() {
        // A colour background is chosen first so that the logo button is shown.
        choose(R.id.bgButton, R.id.selectColorButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.fontColorOkButton).performClick();
        idle();
        assertTrue(a.findViewById(R.id.logo).isShown());
        Intent gallery = pick(R.id.logo, R.id.lgImageView);
        assertEquals("image/*", gallery.getType());
        shadowOf(a).receiveResult(gallery, RESULT_OK, new Intent().setData(uri));
        // No toast means the picked image loaded. It becomes one DrawableSticker, 160 wide like
        // the source.
        assertNull(ShadowToast.getLatestToast());
        List<Sticker> stickers = ReflectionHelpers.getField(a.canvasView, "stickers");
        assertEquals(1, stickers.size());
        assertEquals(160, stickers.get(0).getWidth());
        assertTrue(stickers.get(0) instanceof DrawableSticker);
    }

    /**
     * Down, move and up at the same point offset by (dx, dy), all with time 0 and no meta state.
     */
    static void drag(View v, float x, float y, float dx, float dy) {
        v.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(obtain(0, 0, ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(obtain(0, 0, ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropRule() throws Exception {
        // Starts the crop screen with guidelines on for the test image. The thread is joined
        // before idling, so the started intent is queued by the time cropScreen reads it.
        Thread t = new Thread(() -> activity(uri).setGuidelines(CropImageView.Guidelines.ON).start(a));
        t.start();
        t.join();
        idle();
        CropImageActivity c = cropScreen();
        View v = c.findViewById(R.id.cropImageView);
        // s is the scale at which the 160x100 image fits the view. The first drag starts at the
        // image's top-left corner, centred in the view.
        float s = Math.min(v.getWidth() / 160f, v.getHeight() / 100f);
        // Dragging the corner in by 40x20 image pixels leaves a 120x80 window at (40,20). The next
        // drag from the middle moves it back by (20,10), to (20,10)-(140,90).
        drag(v, (v.getWidth() - 160 * s) / 2, (v.getHeight() - 100 * s) / 2, 40 * s, 20 * s);
        drag(v, v.getWidth() / 2f, v.getHeight() / 2f, -20 * s, -10 * s);
        c.findViewById(R.id.cropConfirmButton).performClick();
        Bitmap out = BitmapFactory.decodeStream(new FileInputStream(getActivityResult(shadowOf(c).getResultIntent()).getUri().getPath()));
        assertEquals("120x80", out.getWidth() + "x" + out.getHeight());
        int[] px = {RED, RED, BLUE, BLUE};
        // Output (59,39) is source (79,49), still red, and (60,0) is (80,10), above the blue
        // quarter. (60,40) is (80,50) and (119,79) is (139,89), both blue.
        assertArrayEquals(px, new int[]{out.getPixel(59, 39), out.getPixel(60, 0), out.getPixel(60, 40), out.getPixel(119, 79)});
    }

    @Test
    public void errorPaths() {
        Uri none = Uri.parse("file:///none");
        List<String> got = new ArrayList<>();
        DefaultCallback cb = new DefaultCallback() {
            public void onImagesPicked(List<File> f, ImageSource s, int t) {}
            public void onCanceled(ImageSource s, int t) { got.add("cancel " + s + t); }
            public void onImagePickerError(Exception e, ImageSource s, int t) { got.add("error " + s + t); }
        };
        // Picks with type 7. The gallery request code is then read from the queued intent.
        pickImage(a, 7);
        int gallery = shadowOf(a).getNextStartedActivityForResult().requestCode;
        // A result for request code 203 produces no callback. That is why the list has three
        // entries, not four.
        handleActivityResult(203, RESULT_OK, null, a, cb);
        handleActivityResult(gallery, RESULT_CANCELED, null, a, cb);
        // RESULT_OK pointing at a missing file ends in onImagePickerError, not in onImagesPicked.
        handleActivityResult(gallery, RESULT_OK, new Intent().setData(none), a, cb);
        openChooser(a, "", 8);
        // A chooser result with no data is handled as a camera result. With no photo there, it
        // reports an error for CAMERA8.
        handleActivityResult(shadowOf(a).getNextStartedActivityForResult().requestCode, RESULT_OK, null, a, cb);
        assertEquals(Arrays.asList("cancel GALLERY7", "error GALLERY7", "error CAMERA8"), got);
        assertNull(getActivityResult(null));
        // Cropping a missing file makes the crop screen return result code 204 together with an
        // error.
        activity(none).start(a);
        CropImageActivity c = cropScreen();
        assertEquals(204, shadowOf(c).getResultCode());
        assertNotNull(getActivityResult(shadowOf(c).getResultIntent()).getError());
    }
}
