/*
 * Static helpers that read the current configuration and dimension resources and keep no state.
 */
package com.telvenex.cintarasul;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen measures for the player's track grid.
 */
final class ScreenUtils {
    private ScreenUtils() {
    }

    /** True on large and extra-large (tablet-size) screens. */
    static boolean isLargeScreen(Context context) {
        // SIZE_MASK keeps only the size bits. The size constants are ordered, so SIZE_NORMAL (2)
        // fails the test, SIZE_LARGE (3) and SIZE_XLARGE (4) pass, and an undefined size (0)
        // fails.
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The preferred width of the grid at its least column count, in pixels. */
    static int getPreferredWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.preferred_grid_width);
    }
}
