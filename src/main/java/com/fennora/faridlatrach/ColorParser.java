package com.fennora.faridlatrach;

import android.graphics.Color;

/**
 * Colours that the screens give as text, such as "#bebebe".
 */
public final class ColorParser
{
    private ColorParser()
    {
    }

    /**
     * "#RRGGBB", "#AARRGGBB" or a colour name; throws IllegalArgumentException for anything else.
     */
    static int parseColor(String color)
    {
        return Color.parseColor(color);
    }
}
