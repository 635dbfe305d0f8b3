/*
 * Tests text stickers on the canvas under native graphics. Because JUnit makes a new instance for
 * each test, every test gets its own activity and canvas centre (cx, cy). text() makes save
 * visible, opens the new-text dialog, enters and saves a text. add() then idles 3 seconds so the
 * touch hint's animation ends. touch sends one event at (cx, y) with action codes 0 down, 1 up and
 * 2 move, then idles 60 ms.
 */
package com.selvoza.typography;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.os.*;
import android.text.Layout;
import android.view.*;
import android.widget.*;

import com.github.danielnilsson9.colorpickerview.view.ColorPanelView;
import com.photoeditor.com.R;
import com.selvoza.typography.sticker.TextSticker;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToolsTest {
    /**
     * The field initializers run after setup(), so cx and cy rely on layout being done by then.
     */
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    float cx = a.canvasView.getWidth() / 2f, cy = a.canvasView.getHeight() / 2f;
    static final String SALAM = "\u0633\u0644\u0627\u0645";

    View d(int id) { return a.dialog.getHolderView().findViewById(id); }
    void click(int id) { a.findViewById(id).performClick(); idle(0); }
    void idle(int ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
    String toast() { return ShadowToast.getTextOfLatestToast(); }
    void seek(int id, int p) { ((SeekBar) d(id)).setProgress(p); }
    void save(String s) { ((EditText) d(R.id.inputText)).setText(s); d(R.id.saveEditText).performClick(); }

    TextSticker text(String s) {
        // Making save visible lets the new-text button work. Before that it only toasts, as
        // newText checks first.
        a.action_save.setVisibility(View.VISIBLE);
        click(R.id.newTxtButton);
        save(s);
        return a.currentTextSticker;
    }

    TextSticker add(String s) { text(s); idle(3000); return a.currentTextSticker; }

    void touch(int action, float y) {
        long t = SystemClock.uptimeMillis();
        a.canvasView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, cx, y, 0));
        idle(60);
    }

    void tap(float y) { touch(0, y); touch(1, y); }
    void drag(float y0, float y1) { touch(0, y0); touch(2, y1); touch(1, y1); }

    @Test
    public void newText() {
        click(R.id.newTxtButton);
        assertEquals(a.getString(R.string.toast_error_first_bg), toast());
        // A blank text leaves no current sticker. Edit then toasts that text is needed.
        assertNull(add(" "));
        click(R.id.editTxtButton);
        assertEquals(a.getString(R.string.toast_erro_need_text), toast());
        TextSticker t = text(SALAM);
        // The first real text starts the touch hint animation. After 3 s and another text, the
        // hint is cleared and the new sticker is a different object.
        assertNotNull(a.touchHint.getAnimation());
        idle(3000);
        assertNotSame(t, text("b"));
        assertNull(a.touchHint.getAnimation());
    }

    @Test
    public void editAndCopyText() {
        TextSticker t = add("a");
        click(R.id.editTxtButton);
        save("abc");
        assertEquals("abc", t.getText());
        // Two taps on the sticker reopen its editor, and the saved "x" replaces its text.
        tap(cy);
        tap(cy);
        save("x");
        assertEquals("x", t.getText());
        click(R.id.copyTxtButton);
        TextSticker c = a.currentTextSticker;
        assertNotSame(t, c);
        // Joining text and typeface into one string checks that the copy has the same text and
        // typeface in one assert.
        assertEquals(t.getText() + t.getTypeface(), c.getText() + c.getTypeface());
        a.currentTextSticker = null;
        // The copy lies on top, so a tap at the centre selects it.
        tap(cy);
        assertSame(c, a.currentTextSticker);
    }

    @Test
    public void textColor() {
        TextSticker t = add("a");
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            click(R.id.colorButton);
            ((ColorPanelView) d(R.id.colorpickerview__color_panel_new)).setColor(color);
            // Red is confirmed with OK and blue is cancelled, so the text stays red.
            d(color == Color.RED ? R.id.fontColorOkButton : R.id.fontColorCancelButton).performClick();
        }
        assertEquals(Color.RED, t.getTextColor());
    }

    @Test
    public void sizeAndOpacity() {
        TextSticker t = add("a");
        click(R.id.sizeButton);
        // Progress 100 on the size bar gives size 100. Progress 55 on the opacity bar is expected
        // to give alpha 200.
        seek(R.id.seekBar, 100);
        assertEquals(100, t.getTextSize(), 0);
        click(R.id.opacityButton);
        seek(R.id.seekBar, 55);
        assertEquals(200, t.getTextAlpha());
    }

    @Test
    public void fonts() {
        TextSticker t = add("a");
        Typeface last = t.getTypeface();
        for (int b : new int[]{R.id.fontButton, R.id.fontEngButton}) {
            click(b);
            ((ListView) d(R.id.font_list)).performItemClick(null, 1, 1);
            // last is read before it is reassigned, so each font pick is compared with the
            // previous typeface, which is then kept for the next round.
            assertNotSame(last, last = t.getTypeface());
        }
    }

    @Test
    public void shadow() {
        TextSticker t = add("a");
        click(R.id.shadowButton);
        seek(R.id.radius_seekBar, 7);
        seek(R.id.dx_seekBar, 3);
        seek(R.id.dy_seekBar, 4);
        seek(R.id.color_seekBar, 300);
        // Radius, dx and dy take the progress values as they are. Colour progress 300 is expected
        // to give rgb(0, 44, 211).
        assertEquals("7 3 4 " + Color.rgb(0, 44, 211), t.getShadowRadius() + " " + t.getShadowDx() + " " + t.getShadowDy() + " " + t.getShadowColor());
    }

    @Test
    public void alignment() {
        TextSticker t = add("a");
        click(R.id.justButton);
        d(R.id.leftAlignButton).performClick();
        // The left button gives ALIGN_OPPOSITE and the right button gives ALIGN_NORMAL.
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, t.getTextAlign());
        d(R.id.rightAlignButton).performClick();
        assertEquals(Layout.Alignment.ALIGN_NORMAL, t.getTextAlign());
    }

    @Test
    public void selectionAndLock() {
        TextSticker t = add("a");
        // The text is moved up to cy/2. Choosing the logo option then leaves the colour button
        // disabled until the text is tapped.
        drag(cy, cy / 2);
        click(R.id.logo);
        d(R.id.igImageView).performClick();
        assertFalse(a.findViewById(R.id.colorButton).isEnabled());
        tap(cy / 2);
        assertTrue(a.findViewById(R.id.colorButton).isEnabled());
        idle(900);
        // Holding down for 900 ms selects the text into selectedStickers and locks the canvas.
        touch(0, cy / 2);
        idle(900);
        touch(1, cy / 2);
        assertTrue(a.selectedStickers.contains(t) && a.canvasView.locked);
        // While locked, the drag leaves the text at cy/2, where a tap still finds it.
        drag(cy / 2, cy);
        a.currentTextSticker = null;
        tap(cy / 2);
        assertSame(t, a.currentTextSticker);
    }

    @Test
    public void canvasBitmapShowsTextsAndLogo() {
        add(SALAM);
        drag(cy, cy / 2);
        add(SALAM);
        drag(cy, cy * 1.5f);
        click(R.id.logo);
        d(R.id.tgImageView).performClick();
        Bitmap b = a.canvasView.createBitmap();
        // The point 65 px left of the centre row must be fully transparent.
        assertEquals(0, b.getPixel((int) cx - 65, (int) cy));
        for (float y : new float[]{cy / 2, cy, cy * 1.5f}) {
            int ink = 0;
            // i runs from -900 to 899, so i % 30 spans -29..29 across and i / 90 spans -10..9
            // down. The summed alpha over that patch must be above zero at each text's row.
            for (int i = -900; i < 900; i++) ink += Color.alpha(b.getPixel((int) cx + i % 30, (int) y + i / 90));
            assertTrue(ink > 0);
        }
    }
}
