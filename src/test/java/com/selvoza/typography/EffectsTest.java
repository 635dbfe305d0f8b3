/*
 * Checks the photo effects panel under Robolectric. After a 40x30 photo is set as background, the
 * panel lists 37 thumbnails. Each tap applies the filter for that list entry to the GPU image view
 * and moves the single selection mark. Reopening the panel shows the mark rebuilt from the kept
 * choice, and every FilterType builds a filter of its own class.
 */
package com.selvoza.typography;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.selvoza.typography.gpuimage.GPUImageFilterTools.createFilterForType;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.photoeditor.com.R;
import com.selvoza.typography.gpuimage.GPUImageFilterTools.FilterType;
import com.selvoza.typography.gpuimage.utils.RoundImageView;

import java.util.*;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    MainActivity a;
    LinearLayout thumbs;

    @Before
    public void openEffectsOnAPhoto() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.applyBackgroundImage(a, new BitmapDrawable(a.getResources(), Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        openPanel();
    }

    void openPanel() {
        a.bgEffect.performClick();
        shadowOf(getMainLooper()).idle();
        // thumbs is re-read each time the panel opens, so the assertions see the latest panel's
        // rows.
        thumbs = (LinearLayout) MainActivity.getDialog(a).getHolderView().findViewById(R.id.images_layout);
    }

    void assertMarkOn(int i) {
        // Exactly one row, the given one, shows its selection mark.
        for (int j = 0; j < thumbs.getChildCount(); j++)
            assertEquals(j == i, thumbs.getChildAt(j).findViewById(R.id.filter_select).getVisibility() == View.VISIBLE);
    }

    @Test
    public void panelShowsThe37ThumbnailsWithTheCurrentMarked() {
        assertEquals(37, thumbs.getChildCount());
        assertTrue(thumbs.getChildAt(36).findViewById(R.id.image_iv) instanceof RoundImageView);
        assertMarkOn(0);
        thumbs.getChildAt(5).performClick();
        openPanel();
        assertMarkOn(5);
    }

    @Test
    public void eachThumbnailTappedInTurnLeavesItsFilterAndMark() {
        Set<Class<?>> looks = new HashSet<>();
        for (int i = 1; i < 37; i++) {
            thumbs.getChildAt(i).performClick();
            GPUImageFilter f = a.gpuImageView.getFilter();
            // The applied filter must have the same class as one freshly built for entry i of the
            // activity's filter list.
            assertSame(createFilterForType(a, MainActivity.getFilterList(a).filters.get(i)).getClass(), f.getClass());
            assertMarkOn(i);
            // The 17 filters after the plain one must all have different classes.
            if (i < 18) looks.add(f.getClass());
        }
        assertEquals(17, looks.size());
        thumbs.getChildAt(0).performClick();
        // Thumbnail 0 applies the plain GPUImageFilter.
        assertSame(GPUImageFilter.class, a.gpuImageView.getFilter().getClass());
        assertMarkOn(0);
    }

    @Test
    public void everyTypeBuildsAFilterOfItsOwnClass() {
        Set<Class<?>> classes = new HashSet<>();
        for (FilterType t : FilterType.values())
            classes.add(createFilterForType(a, t).getClass());
        // The number of distinct classes equals the number of types, so no two types share a
        // class.
        assertEquals(FilterType.values().length, classes.size());
    }
}
