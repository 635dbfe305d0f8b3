/*
 * Tests the screens that load content from a local ApiServer. A served background image goes from
 * the online gallery through a download and the crop screen to the photo background, and a served
 * sticker goes from the group screen onto the canvas. With no server, both screens toast the error
 * string and stay empty.
 */
package com.selvoza.typography;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.photoeditor.com.R;
import com.selvoza.typography.cropper.CropImageActivity;
import com.selvoza.typography.sticker.DrawableSticker;
import com.selvoza.typography.sticker.Sticker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void onlineBackgroundIsDownloaded() throws Exception {
        File data = tmp.newFolder();
        // One 30x20 PNG under backgrounds gives the gallery exactly one cell.
        ApiServer.image(data, "backgrounds/b.png", 30, 20);
        try (ApiServer s = new ApiServer(data)) {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            a.choose_photo.performClick();
            a.dialog.getHolderView().findViewById(R.id.selectBackgroundButton).performClick();
            OnlineGalleryActivity g = MessagesTest.open(a, OnlineGalleryActivity.class);
            // The wait is over only when the grid has its cell and the image has loaded into it.
            assertTrue(Host.waitFor(() -> g.grid.getChildCount() == 1 && ((ImageView) g.grid.getChildAt(0)).getDrawable() != null));
            assertEquals("http://localhost:8765/backgrounds/b.png", g.adapter.getItem(0));
            // Picking the cell finishes the gallery and hands the chosen URL back to MainActivity.
            g.grid.performItemClick(null, 0, 0);
            assertTrue(g.isFinishing());
            // MainActivity downloads it and opens the crop screen; the cropped image becomes the background
            Intent[] crop = new Intent[1];
            // The crop request is started only after the download, so the for-result queue is
            // polled until request 203 shows up. The one-element array lets the lambda hand the
            // intent out.
            assertTrue(Host.waitFor(() -> {
                ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
                return r != null && r.requestCode == 203 && (crop[0] = r.intent) != null;
            }));
            CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop[0]).setup().get();
            c.findViewById(R.id.cropConfirmButton).performClick();
            // The two activities are not linked, so the crop result is passed to MainActivity by
            // hand.
            a.onActivityResult(203, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
            assertTrue(Host.waitFor(() -> a.gpuImageView.getVisibility() == View.VISIBLE));
            // The captured background keeps the 30-pixel width of the served image.
            assertEquals(30, a.gpuImageView.capture().getWidth());
        }
    }

    @Test
    public void onlineStickerIsAdded() throws Exception {
        File data = tmp.newFolder();
        // title.txt supplies the group heading "G" shown above its stickers.
        ApiServer.write(data, "stickers/g/title.txt", "G");
        ApiServer.image(data, "stickers/g/s.png", 40, 30);
        try (ApiServer s = new ApiServer(data)) {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            a.choose_photo.performClick();
            // A background has to be chosen first; otherwise the sticker tab toasts instead of
            // opening the group screen.
            a.dialog.getHolderView().findViewById(R.id.selectGradientButton).performClick();
            a.stickerTab.performClick();
            StickerGroupActivity g = MessagesTest.open(a, StickerGroupActivity.class);
            // Two children appear: the heading and the row that holds the group's sticker.
            assertTrue(Host.waitFor(() -> g.groups.getChildCount() == 2));
            assertEquals("G", ((TextView) g.groups.getChildAt(0)).getText().toString());
            ((ViewGroup) ((ViewGroup) g.groups.getChildAt(1)).getChildAt(0)).getChildAt(0).performClick();
            assertTrue(g.isFinishing());
            // This is the canvas's own list object, read by reflection, so later size checks see
            // stickers that are added afterwards.
            List<Sticker> stickers = ReflectionHelpers.getField(a.canvasView, "stickers");
            assertTrue(Host.waitFor(() -> stickers.size() == 1));
            assertTrue(stickers.get(0) instanceof DrawableSticker);
            // The sticker keeps the 40x30 size of the served PNG.
            assertEquals(40, stickers.get(0).getWidth());
            assertEquals(30, stickers.get(0).getHeight());
        }
    }

    @Test
    public void screensWithServerDownShowError() throws Exception {
        OnlineGalleryActivity g = Robolectric.buildActivity(OnlineGalleryActivity.class).setup().get();
        // Toast counts add up across both screens, so the second screen waits for a total of 2.
        assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() == 1));
        assertEquals(0, g.adapter.getCount());
        StickerGroupActivity st = Robolectric.buildActivity(StickerGroupActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() == 2));
        assertEquals(0, st.groups.getChildCount());
        assertEquals(g.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());
    }
}
