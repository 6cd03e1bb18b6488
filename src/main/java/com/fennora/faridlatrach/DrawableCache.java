/*
 * Contract for storing, checking and fetching a Drawable by integer list position.
 */
package com.fennora.faridlatrach;

import android.graphics.drawable.Drawable;

public interface DrawableCache {
    Drawable getDrawable(int position);

    boolean hasDrawable(int position);

    void setDrawable(int position, Drawable drawable);
}
