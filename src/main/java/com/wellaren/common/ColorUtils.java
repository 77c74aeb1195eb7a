/*
 * Holds small colour helpers used by the UI.
 */
package com.wellaren.common;

import android.graphics.Color;

public final class ColorUtils {

    /** The app's two display themes. */
    public enum Theme { DARK, LIGHT }

    /** White on a dark colour, black on a light one. */
    public static int getContrastColor(int color) {
        // Weighted brightness scaled to 0..1, e.g. pure red 255,0,0 gives 0.299, which is below
        // 0.5, so the result is white.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5 ? Color.WHITE : Color.BLACK;
    }
}
