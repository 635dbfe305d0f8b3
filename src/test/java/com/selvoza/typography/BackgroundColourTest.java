/*
 * Drives the background options of the main screen under Robolectric: a solid colour from a picker
 * dialog, gradients set by seek bars, opacity, and saving. Each test starts a fresh activity,
 * opens panels by clicking views, and runs the main looper so that queued work and dialogs appear
 * before asserting. open() sets gradientType and gradientStartColor because MainActivity keeps
 * them in static fields across tests.
 */
package com.selvoza.typography;

import static android.graphics.drawable.GradientDrawable.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.*;
import android.graphics.drawable.*;
import android.view.*;
import android.widget.*;

import com.photoeditor.com.R;

import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BackgroundColourTest {
    MainActivity a;

    @Before
    public void open() {
        MainActivity.gradientType = RADIAL_GRADIENT;
        MainActivity.gradientStartColor = Color.BLUE;
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // ButterKnife takes the next click only once the looper has run
    void click(View v) {
        v.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Opens the background menu, then clicks one entry in the panel held by the activity's dialog
     * holder.
     */
    void choose(int option) {
        click(a.findViewById(R.id.bgButton));
        MainActivity.getDialog(a).getHolderView().findViewById(option).performClick();
    }

    void photo() {
        // Sets a blank 40x30 bitmap as the background photo, then idles so the views switch to the
        // photo.
        MainActivity.applyBackgroundImage(a, new BitmapDrawable(a.getResources(), Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        shadowOf(getMainLooper()).idle();
    }

    // pure red: half way down the picker's left edge
    Dialog touchRed() {
        Dialog d = ShadowDialog.getLatestDialog();
        shadowOf(getMainLooper()).idle();
        View p = d.findViewById(R.id.colorpickerview__color_picker_view);
        // Sends only a down event, at x 0 and half the height. The test relies on the picker
        // applying the colour on down alone.
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, p.getHeight() / 2f, 0));
        return d;
    }

    SeekBar bar(Dialog d, int id) {
        return (SeekBar) d.findViewById(id);
    }

    void save() {
        click(a.action_save);
        // The next started activity is consumed here, so each save checks its own launch of the
        // result screen.
        assertEquals(ResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The colour is applied while the dialog is still open and stays after OK, and the text option
     * bar ends up showing.
     */
    @Test
    public void pickedColourBecomesTheBackground() {
        MainActivity.showOptionPanel(a, 1);
        choose(R.id.selectColorButton);
        Dialog d = touchRed();
        assertEquals(Color.RED, a.colorHolder.getBackgroundColor());
        click(d.findViewById(R.id.fontColorOkButton));
        assertFalse(d.isShowing());
        assertEquals(Color.RED, a.colorHolder.getBackgroundColor());
        assertEquals(View.VISIBLE, a.txt_option.getVisibility());
    }

    /**
     * With a photo as background, cancelling after touching red restores white, hides the colour
     * layer and shows the photo view again.
     */
    @Test
    public void cancelRestoresTheOldColourAndViews() {
        photo();
        choose(R.id.selectColorButton);
        touchRed().findViewById(R.id.fontColorCancelButton).performClick();
        assertEquals(Color.WHITE, a.colorHolder.getBackgroundColor());
        assertEquals(View.GONE, a.colorHolder.getVisibility());
        assertEquals(View.VISIBLE, a.gpuImageView.getVisibility());
    }

    /**
     * Sets each gradient control, then checks the kept GradientDrawable twice, re-reading the
     * holder's background after reopening the editor.
     */
    @Test
    public void gradientFollowsRadiusAngleAndColours() {
        choose(R.id.selectGradientButton);
        Dialog d = ShadowDialog.getLatestDialog();
        GradientDrawable g = (GradientDrawable) a.gradientHolder.getBackground();
        bar(d, R.id.gradradius_seekBar).setProgress(299);
        // The radius is the progress plus one, so 299 gives 300.
        assertEquals(300f, g.getGradientRadius(), 0f);
        // Mode progress 0 maps to a linear gradient and angle progress 2 to LEFT_RIGHT, as
        // asserted below.
        bar(d, R.id.gradmode_seekBar).setProgress(0);
        bar(d, R.id.graddegree_seekBar).setProgress(2);
        // Selects the second colour slot so the picked red becomes the end colour, while the blue
        // set in open() stays the start colour.
        d.findViewById(R.id.color_2).performClick();
        touchRed().findViewById(R.id.fontColorOkButton).performClick();
        for (int i = 0; i < 2; i++) {
            assertEquals(LINEAR_GRADIENT, g.getGradientType());
            assertEquals(Orientation.LEFT_RIGHT, g.getOrientation());
            assertArrayEquals(new int[]{Color.BLUE, Color.RED}, g.getColors());
            click(a.bg_Grad); // edited again: the dialog starts from what was kept
            g = (GradientDrawable) a.gradientHolder.getBackground();
        }
    }

    /**
     * The opacity bar sets the colour layer's drawable alpha while a colour is shown, and the
     * photo view's alpha while a photo is shown.
     */
    @Test
    public void opacityBarFadesTheColourOrThePhoto() {
        click(a.bgOpacity);
        View v = MainActivity.getDialog(a).getHolderView();
        SeekBar s = (SeekBar) v.findViewById(R.id.seekBar);
        s.setProgress(100);
        // Progress maps directly to alpha in the range 0 to 255, with 1 allowed for rounding, and
        // the counter shows the raw progress.
        assertEquals(100, a.colorHolder.getDrawable().getAlpha(), 1);
        assertEquals("100", ((TextView) v.findViewById(R.id.counter)).getText().toString());
        photo();
        click(a.bgOpacity);
        s = (SeekBar) MainActivity.getDialog(a).getHolderView().findViewById(R.id.seekBar);
        // After a new photo is set, the bar starts at the full 255.
        assertEquals(255, s.getProgress());
        s.setProgress(51);
        // 51 out of 255 gives a view alpha of 0.2.
        assertEquals(0.2f, a.gpuImageView.getAlpha(), 0.001f);
    }

    /**
     * Saving copies the current background choice into MainActivity's static fields: the colour
     * flag and value first, then the gradient type after switching the mode bar to 2.
     */
    @Test
    public void saveOfColourOrGradientHandsOnItsSettings() {
        // Storage write permission is granted up front, since save() asserts that the result
        // screen starts.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(R.id.selectColorButton);
        touchRed().findViewById(R.id.fontColorOkButton).performClick();
        save();
        assertTrue(MainActivity.useColorBackground && !MainActivity.useGradientBackground);
        assertEquals(Color.RED, MainActivity.backgroundColor);
        choose(R.id.selectGradientButton);
        bar(ShadowDialog.getLatestDialog(), R.id.gradmode_seekBar).setProgress(2);
        save();
        assertTrue(MainActivity.useGradientBackground);
        assertEquals(SWEEP_GRADIENT, MainActivity.gradientType);
    }

    /**
     * The mode bar enables only the control that applies: the angle for mode 0, the radius for
     * mode 1, and neither for mode 2. A kept sweep type opens the dialog at 2.
     */
    @Test
    public void gradientModeEnablesTheAngleOrTheRadius() {
        MainActivity.gradientType = SWEEP_GRADIENT;
        choose(R.id.selectGradientButton);
        Dialog d = ShadowDialog.getLatestDialog();
        SeekBar mode = bar(d, R.id.gradmode_seekBar), angle = bar(d, R.id.graddegree_seekBar), radius = bar(d, R.id.gradradius_seekBar);
        assertEquals(2, mode.getProgress());
        assertFalse(angle.isEnabled() || radius.isEnabled());
        mode.setProgress(1);
        assertTrue(radius.isEnabled() && !angle.isEnabled());
        mode.setProgress(0);
        assertTrue(angle.isEnabled() && !radius.isEnabled());
        mode.setProgress(2);
        assertFalse(angle.isEnabled() || radius.isEnabled());
    }
}
