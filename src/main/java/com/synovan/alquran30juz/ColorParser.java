package com.synovan.alquran30juz;

import android.graphics.Color;

/**
 * Reads "#rrggbb" / "#aarrggbb" or a colour name; throws IllegalArgumentException on anything else.
 */
final class ColorParser {

    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
