/*
 * Decides whether the display counts as small, which is true only when its height is 500 pixels or
 * less.
 */
package com.fennora.faridlatrach;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtils
{

    public static boolean isSmallScreen(Context context)
    {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // An Activity supplies the metrics of its default display; any other context uses its
        // resources' metrics, or a fresh DisplayMetrics when resources is null.
        if(context != null)
            if(context instanceof Activity)
            {
                ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            } else
            {
                Resources resources = context.getResources();
                displaymetrics = new DisplayMetrics();
                if(resources != null)
                    displaymetrics = resources.getDisplayMetrics();
            }
        // Without a context or metrics the screen is treated as large
        boolean flag;
        if(context == null || displaymetrics == null)
            flag = true;
        else
        if(displaymetrics.heightPixels > 500)
            flag = true;
        else
            flag = false;
        // flag means large, so the result is its inverse: a height of 480 gives true, 800 gives
        // false, and a null context gives false.
        if(!flag)
            return true;
        else
            return false;
    }
}
