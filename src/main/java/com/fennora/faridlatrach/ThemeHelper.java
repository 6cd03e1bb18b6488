package com.fennora.faridlatrach;

import android.app.Activity;
import android.graphics.PixelFormat;

/**
 * Applies the theme to a screen's window once its content and banner are in place.
 */
public final class ThemeHelper
{
    private ThemeHelper()
    {
    }

    /**
     * Full colour levels for the window, so the background image and its frosting show without
     * banding.
     */
    static void apply(Activity activity)
    {
        activity.getWindow().setFormat(PixelFormat.RGBA_8888);
    }
}
