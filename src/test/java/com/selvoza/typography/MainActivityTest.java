/*
 * Robolectric tests of MainActivity's main screen, each run against a fresh activity built in
 * start(). start() also checks that launching asks for the storage permission and then drops that
 * request from the started-activity queue, so later reads of the queue see only what a test
 * triggers. The tests click views and then check visibility, the background dialog, toasts and the
 * intents the activity starts. Host.waitFor covers the dialog dismissals that need the main looper
 * to run.
 */
package com.selvoza.typography;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.photoeditor.com.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity a;

    @Before
    public void start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the start asks for storage permission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity. Removing it here is
        // what lets tabsSwitchPanels expect a null next intent.
        shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void startsWithoutBackground() {
        // Before any background is chosen, only the choose prompt is visible. Save, the colour
        // button, the background effect and the badge are all hidden or disabled.
        assertEquals(View.VISIBLE, a.choose_photo.getVisibility());
        assertEquals(View.GONE, a.action_save.getVisibility());
        assertFalse(a.findViewById(R.id.colorButton).isEnabled());
        assertFalse(a.bgEffect.isEnabled());
        assertEquals(View.GONE, a.badge.getVisibility());
    }

    @Test
    public void backgroundDialogOpensFromEachPlaceAndCancels() throws Exception {
        // Each of these five views opens the same background dialog while no background is set.
        // Every pass cancels the dialog again, so the next click starts from a closed dialog.
        for (int id : new int[]{R.id.choose_photo, R.id.bgButton, R.id.canvasView, R.id.color_holder, R.id.gpuimage}) {
            a.findViewById(id).performClick();
            assertTrue(MainActivity.getDialog(a).isShowing());
            assertNotNull(MainActivity.getDialog(a).getHolderView().findViewById(R.id.selectGradientButton));
            MainActivity.getDialog(a).getHolderView().findViewById(R.id.cancelBackgroundButton).performClick();
            // Dismissal is finished on the main looper, so the loop waits for it before clicking
            // the next view.
            assertTrue(Host.waitFor(() -> !MainActivity.getDialog(a).isShowing()));
        }
        // Once the save action is visible, a click on the canvas no longer opens the dialog. Only
        // the canvas is checked in this state.
        a.action_save.setVisibility(View.VISIBLE);
        a.findViewById(R.id.canvasView).performClick();
        assertFalse(MainActivity.getDialog(a).isShowing());
    }

    @Test
    public void tabsSwitchPanels() {
        a.backgroundTab.performClick();
        assertEquals(View.VISIBLE, a.bg_option.getVisibility());
        assertEquals(View.GONE, a.txt_option.getVisibility());
        assertEquals(View.GONE, a.btnNext.getVisibility());
        a.textTab.performClick();
        assertEquals(View.VISIBLE, a.txt_option.getVisibility());
        assertEquals(View.GONE, a.bg_option.getVisibility());
        // While the choose prompt is shown, the sticker tab keeps the text panel up, toasts, and
        // starts no activity.
        a.stickerTab.performClick();
        assertEquals(View.VISIBLE, a.txt_option.getVisibility());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // With the prompt hidden, the same tab opens the sticker group screen.
        a.choose_photo.setVisibility(View.GONE);
        a.stickerTab.performClick();
        assertEquals(StickerGroupActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void likeOpensTheStore() {
        a.findViewById(R.id.like).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        // The like button sends an edit intent to the store app's package, carrying a details URI
        // for this app's id.
        assertEquals(Intent.ACTION_EDIT, store.getAction());
        assertEquals("com.farsitel.bazaar", store.getPackage());
        assertEquals("bazaar://details?id=com.example.typography", store.getDataString());
    }

    @Test
    public void backKeyAsksBeforeExit() {
        a.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // Negative only dismisses. The first neutral press starts the store page for
        // com.photoeditor.com. With activity checking on, the second neutral press is expected to
        // end in a toast instead. Positive finishes the activity.
        press(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        press(exit, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("bazaar://details?id=com.photoeditor.com", shadowOf(a).getNextStartedActivity().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        press(exit, DialogInterface.BUTTON_NEUTRAL);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        press(exit, DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    /**
     * Idling after the click lets work the dialog's listener posts run before the caller checks
     * its effects.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void permissionAnswersAreToasted() {
        String[] none = new String[0];
        String lastCamera = null;
        // The codes 0x65 (101), 102 and 103 are each answered denied and then granted. The two
        // toasts must differ, and the granted text for 102 and for 103 must differ from the one
        // for 101.
        for (int code : new int[]{0x65, 102, 103}) {
            a.onRequestPermissionsResult(code, none, new int[]{PackageManager.PERMISSION_DENIED});
            String denied = ShadowToast.getTextOfLatestToast();
            a.onRequestPermissionsResult(code, none, new int[]{PackageManager.PERMISSION_GRANTED});
            String granted = ShadowToast.getTextOfLatestToast();
            assertNotEquals(denied, granted);
            if (code == 0x65) lastCamera = granted;
            else assertNotEquals(lastCamera, granted);
        }
        // Two answers for each of three codes give six toasts, so no answer may toast twice or not
        // at all.
        assertEquals(6, ShadowToast.shownToastCount());
    }
}
