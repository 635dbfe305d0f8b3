package com.selvoza.typography;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.photoeditor.com.R;
import com.selvoza.typography.utils.StickerEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    public Bitmap sticker;

    @Subscribe
    public void on(StickerEvent e) {
        sticker = e.bitmap;
    }

    @Test
    public void onlineBackgroundIsDownloaded() throws Exception {
        File data = tmp.newFolder();
        ApiServer.image(data, "backgrounds/b.png", 30, 20);
        try (ApiServer s = new ApiServer(data)) {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            a.choose_photo.performClick();
            a.dialog.getHolderView().findViewById(R.id.selectBackgroundButton).performClick();
            OnlineGalleryActivity g = MessagesTest.open(a, OnlineGalleryActivity.class);
            assertTrue(Host.waitFor(() -> g.grid.getChildCount() == 1 && ((ImageView) g.grid.getChildAt(0)).getDrawable() != null));
            assertEquals("http://localhost:8765/backgrounds/b.png", g.adapter.getItem(0));
            g.grid.performItemClick(null, 0, 0);
            assertTrue(g.isFinishing());
            // MainActivity downloads it too (the crop screen it then opens is another part's)
            assertTrue(Host.waitFor(() -> s.log.toString().split("GET /backgrounds/b.png").length > 2));
        }
    }

    @Test
    public void onlineStickerIsAdded() throws Exception {
        File data = tmp.newFolder();
        ApiServer.write(data, "stickers/g/title.txt", "G");
        ApiServer.image(data, "stickers/g/s.png", 40, 30);
        try (ApiServer s = new ApiServer(data)) {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            a.choose_photo.performClick();
            a.dialog.getHolderView().findViewById(R.id.selectGradientButton).performClick();
            a.stickerTab.performClick();
            StickerGroupActivity g = MessagesTest.open(a, StickerGroupActivity.class);
            assertTrue(Host.waitFor(() -> g.groups.getChildCount() == 2));
            assertEquals("G", ((TextView) g.groups.getChildAt(0)).getText().toString());
            EventBus.getDefault().register(this);
            ((ViewGroup) ((ViewGroup) g.groups.getChildAt(1)).getChildAt(0)).getChildAt(0).performClick();
            assertTrue(g.isFinishing());
            assertTrue(Host.waitFor(() -> sticker != null));
            EventBus.getDefault().unregister(this);
            assertEquals(40, sticker.getWidth());
            assertEquals(30, sticker.getHeight());
        }
    }

    @Test
    public void screensWithServerDownShowError() throws Exception {
        OnlineGalleryActivity g = Robolectric.buildActivity(OnlineGalleryActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() == 1));
        assertEquals(0, g.adapter.getCount());
        StickerGroupActivity st = Robolectric.buildActivity(StickerGroupActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() == 2));
        assertEquals(0, st.groups.getChildCount());
        assertEquals(g.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());
    }
}
