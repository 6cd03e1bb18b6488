/*
 * Holds an icon TypedArray obtained from a fixed array resource, referenced weakly together with
 * the creating context, plus a handler, a loader runnable and a thread for that runnable. The
 * constructor obtains the array at once. reloadIcons recycles the current array and obtains a
 * fresh one, and recycleIcons releases it.
 */
package com.fennora.faridlatrach;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Wrapper for the icon cache
 */
public final class IconCache {

    /**
     * reload icons resource/view
     */
    public final void reloadIcons(final Resources rdp) {
        // The old array is recycled before a new one is obtained; with null resources the cache is
        // left without an array.
        recycleIcons();
        if (rdp != null) {
            this.iconsRef = new WeakReference<TypedArray>(rdp.obtainTypedArray(this.iconArrayId));
        }
    }

    /**
     * Recycles the icon array, if it is still held.
     */
    public final void recycleIcons() {
        if (this.iconsRef != null) {
            final TypedArray tA = (TypedArray) this.iconsRef.get();
            if (tA != null) {
                tA.recycle();
            }
            // Cleared even when the array was already collected, so a second call does nothing.
            this.iconsRef = null;
        }
    }

    /**
     * constructor
     */
    IconCache(final DrawableCache owner, final Context model) {
        this.owner = owner;
        icons = new ArrayList<>();

        iconArrayId = R.array.activity_000_icons;
        this.contextRef = new WeakReference<Context>(model);
        // The array is obtained only when the context returns resources; otherwise iconsRef stays
        // null.
        final Resources rdp = model.getResources();
        if (rdp != null) {
            this.iconsRef = new WeakReference<TypedArray>(rdp
                    .obtainTypedArray(R.array.activity_000_icons));
        }
    }

    final ArrayList icons;

    /**
     * handler of the thread that created the cache
     */
    final Handler handler = new Handler();

    /**
     * icon loader
     */
    final DrawableLoaderRunnable loader = new DrawableLoaderRunnable(this, (byte) 0);

    final DrawableCache owner;

    /**
     * thread that runs the icon loader
     */
    Thread loaderThread = new Thread(this.loader);

    WeakReference contextRef = null;

    private int iconArrayId = 0;

    WeakReference iconsRef = null;
}
