package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** A colour is dark when its perceived brightness (ITU-R BT.601 weights) is below half of 255. */
    private static boolean isDark(int color) {
        return Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 < 128 * 1000;
    }

    /** White on a dark colour, black on a light one. */
    public static int getContrastColor(int color) {
        return isDark(color) ? Color.WHITE : Color.BLACK;
    }

    /** -1 for a dark colour, 1 for a light one. */
    public static int getColorIndex(int color) {
        return isDark(color) ? -1 : 1;
    }
}
