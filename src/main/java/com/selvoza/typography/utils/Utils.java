package com.selvoza.typography.utils;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Utils {

    /**
     * Rounds to nearest: 3 dp at density 2.625 is 7.875, giving 8.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Asset paths of the fonts offered for Persian text; the first is the default text font. */
    public static List<String> getPersianFonts(Context context) {
        return Arrays.asList("font/iran2.ttf", "font/DejaVuSans-Bold.ttf");
    }

    /** Asset paths of the fonts offered for English text. */
    public static List<String> getEnglishFonts(Context context) {
        return Arrays.asList("font/DejaVuSerif.ttf", "font/DejaVuSansMono.ttf");
    }
}
