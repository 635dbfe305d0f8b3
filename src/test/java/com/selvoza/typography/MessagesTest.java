/*
 * Tests the message inbox: the start-up fetch from a local ApiServer, storage through Database,
 * the unread badge and notification, and MessageActivity's list. msg builds one message as JSON
 * and save wraps messages in a status envelope for saveMessages. next and open follow the intents
 * an activity starts, skipping permission requests. Test order inside each method matters, because
 * reading a message changes the badge and the bold rows that later asserts check.
 */
package com.selvoza.typography;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.Ion;
import com.photoeditor.com.R;
import com.selvoza.typography.utils.Database;
import com.selvoza.typography.utils.MessageModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static String msg(int id, String link) {
        // %1$d puts the id into the title, body and create_time. For example, msg(2, link) gives
        // id 2, title "t2" and body "b2". link_title is always "open".
        return String.format("{\"id\":%d,\"time_life\":1,\"like\":0,\"view\":0,\"title\":\"t%1$d\",\"body\":\"b%1$d\","
                + "\"link\":\"%s\",\"link_title\":\"open\",\"image_url\":\"\",\"create_time\":\"2024-01-0%1$d\"}", id, link);
    }

    // next screen a started, past permission requests
    static Intent next(Activity a) {
        Intent i;
        // Skips queued permission-request intents. String.valueOf turns a null action, as on
        // component intents, into "null", which does not end with the suffix.
        do i = shadowOf(a).getNextStartedActivity();
        while (String.valueOf(i.getAction()).endsWith("REQUEST_PERMISSIONS"));
        return i;
    }

    static <T extends Activity> T open(Activity a, Class<T> c) {
        Intent i = next(a);
        assertEquals(c.getName(), i.getComponent().getClassName());
        // The target activity is built with the very intent that was started, so it receives that
        // intent's extras.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static boolean bold(MessageActivity m, int i) {
        // A row counts as unread when its text1 typeface is the DEFAULT_BOLD instance, compared by
        // identity.
        return ((TextView) m.adapter.getView(i, null, m.list).findViewById(android.R.id.text1)).getTypeface() == Typeface.DEFAULT_BOLD;
    }

    @Test
    public void startFetchesMessagesAndInboxMarksThemRead() throws Exception {
        File data = tmp.newFolder();
        // Message 1 has no link and message 2 has one, so only the second dialog gets a link
        // button.
        ApiServer.write(data, "messages.json", "[" + msg(1, "") + "," + msg(2, "http://a.test/x") + "]");
        try (ApiServer s = new ApiServer(data)) {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The badge reaches "2" only after the asynchronous fetch has stored both messages.
            // contentEquals compares the CharSequence directly.
            assertTrue(Host.waitFor(() -> "2".contentEquals(a.badge.getText())));
            assertEquals(View.VISIBLE, a.badge.getVisibility());
            NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
            // Two fetched messages lead to a single notification.
            assertEquals(1, shadowOf(nm).getAllNotifications().size());

            a.findViewById(R.id.inbox).performClick();
            MessageActivity m = open(a, MessageActivity.class);
            assertEquals(2, m.adapter.getCount());
            // The list shows higher ids first, so row 0 is message 2.
            assertEquals("t2", m.adapter.getItem(0).title);
            assertTrue(bold(m, 0) && bold(m, 1));

            // Opening row 0 shows its body, clears its bold, and lowers the badge on MainActivity
            // from 2 to 1.
            m.list.performItemClick(null, 0, 0);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("b2", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
            assertFalse(bold(m, 0));
            assertEquals("1", a.badge.getText().toString());
            // The positive button carries the link_title text and opens the link in an ACTION_VIEW
            // intent.
            Button link = d.getButton(AlertDialog.BUTTON_POSITIVE);
            assertEquals("open", link.getText().toString());
            link.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent view = next(m);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://a.test/x", view.getDataString());

            // Reading the last unread message brings the count to zero, and the badge is then
            // hidden, not shown as "0".
            m.list.performItemClick(null, 1, 1);
            assertEquals(View.GONE, a.badge.getVisibility());
        }
    }

    static void save(boolean ok, String... msgs) {
        // The activity is built but not set up; it is only the object saveMessages is called on,
        // with the application as context.
        JsonObject json = new JsonParser().parse("{\"status\":" + ok + ",\"data\":[" + String.join(",", msgs) + "]}").getAsJsonObject();
        Robolectric.buildActivity(MainActivity.class).get().saveMessages(getApplication(), json);
    }

    @Test
    public void startWithServerDownKeepsStoredMessages() throws Exception {
        save(true, msg(1, ""));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No ApiServer is started in this test. Waiting until Ion has no pending requests for the
        // activity makes sure the fetch is over before the stored message and badge are checked.
        assertTrue(Host.waitFor(() -> Ion.getDefault(a).getPendingRequestCount(a) == 0));
        assertEquals(1, new Database(a).getMessages().size());
        assertEquals("1", a.badge.getText().toString());
    }

    @Test
    public void saveKeepsReadStatus() {
        Database d = new Database(getApplication());
        save(true, msg(1, ""), msg(2, ""));
        assertEquals(2, d.getUnreadCount());
        d.setRead(1);
        // The saved list comes back ordered 3, 2, 1. Message 1 keeps the status 1 that setRead
        // gave it, so two messages stay unread.
        save(true, msg(2, ""), msg(1, ""), msg(3, ""));
        ArrayList<MessageModel> all = d.getMessages();
        assertEquals(3, all.size());
        assertEquals(3, all.get(0).id);
        assertEquals(1, all.get(2).id);
        assertEquals(1, all.get(2).status);
        assertEquals(2, d.getUnreadCount());
        // An envelope whose status is false stores nothing, and the count stays at 3.
        save(false, msg(4, ""));
        assertEquals(3, d.getMessages().size());
    }
}
