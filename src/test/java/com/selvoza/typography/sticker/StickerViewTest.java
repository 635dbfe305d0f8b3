/*
 * Robolectric tests drive a StickerView with synthetic touch events and check the stickers' mapped
 * bounds and the order of listener callbacks. A dynamic proxy logs each listener method's name,
 * and the click listener logs "click", so one list records every callback in order. Each test gets
 * a fresh 400x400 view.
 */
package com.selvoza.typography.sticker;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;

import java.lang.reflect.Proxy;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    StickerView v = new StickerView(RuntimeEnvironment.getApplication(), null);
    List<String> calls = new ArrayList<>();

    {
        // Dropping the first nine characters of each method name leaves the short names that the
        // expected call list uses.
        v.setOnStickerOperationListener((StickerView.OnStickerOperationListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{StickerView.OnStickerOperationListener.class}, (p, m, x) -> calls.add(m.getName().substring(9))));
        v.setOnClickListener(x -> calls.add("click"));
        // The 400x400 layout gives the bounds that the constrained drag clamps against.
        v.layout(0, 0, 400, 400);
    }

    Sticker add() {
        Sticker s = new DrawableSticker(new BitmapDrawable(v.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        v.addSticker(s);
        return s;
    }

    /**
     * The coordinates come as x,y pairs. Pointer ids come from {0, 1}, so one event carries at
     * most two pointers.
     */
    void touch(int action, float... xy) {
        int n = xy.length / 2;
        PointerCoords[] c = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            (c[i] = new PointerCoords()).x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        v.onTouchEvent(obtain(0, 0, action, n, new int[]{0, 1}, c, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void touchMovesTopmostWithinView() {
        Sticker a = add(), b = add();
        v.setConstrained(true);
        touch(ACTION_DOWN, 200, 200);
        touch(ACTION_MOVE, 500, 220);
        assertEquals(new RectF(150, 150, 250, 250), a.getMappedBound());
        // Only the topmost sticker b moves. Its 150..250 box shifted by (300, 20) would reach 550
        // on the right, so the constraint pulls it back to 300..400.
        assertEquals(new RectF(300, 170, 400, 270), b.getMappedBound());
        // The value 256 is 1 << 8, the pointer-index shift, so this is the second pointer going
        // down.
        touch(ACTION_POINTER_DOWN | 256, 330, 220, 370, 220);
        touch(ACTION_MOVE, 330, 220, 330, 300);
        float[] corner = {0, 0};
        b.matrix.mapPoints(corner);
        assertArrayEquals(new float[]{400, 120}, corner, 0.01f);
        assertEquals(200, b.getMappedBound().left, 0.01f);
        touch(ACTION_UP, 330, 220);
        touch(ACTION_DOWN, 20, 380);
        touch(ACTION_UP, 20, 380);
        assertEquals("[Selected, Selected, Touched, Focused, Moved, Transformed, Released, click]", calls.toString());
    }

    @Test
    public void refreshRefitsTextAroundCentre() {
        TextSticker t = new TextSticker(v.getContext());
        v.addSticker(t);
        RectF r = t.getMappedBound();
        t.setText("aaa\na");
        // Checks that refitting to the longer, two-line text grows the bounds but keeps the same
        // centre.
        t.refresh();
        RectF r2 = t.getMappedBound();
        assertTrue(r2.width() > r.width() && r2.height() > r.height());
        assertEquals(r.centerX() + " " + r.centerY(), r2.centerX() + " " + r2.centerY());
    }
}
