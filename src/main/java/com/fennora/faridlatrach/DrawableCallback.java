/*
 * Declares a single callback that receives a loaded Drawable.
 */
package com.fennora.faridlatrach;

import android.graphics.drawable.Drawable;

public interface DrawableCallback
{
    public abstract void onDrawableLoaded(Drawable d);
}
