/*
 * Caches drawables as bitmaps in a Picasso LruCache, keyed by the decimal string of the resource
 * id, so 42 becomes "42". setDrawable stores a BitmapDrawable's own bitmap or renders any other
 * drawable into a new bitmap. getDrawable wraps the stored bitmap in a fresh BitmapDrawable built
 * with the context's resources.
 */
package com.fennora.faridlatrach;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {
    private final LruCache cache;
    /**
     * Held through a WeakReference, which does not itself keep the context reachable. Once the
     * context is collected, getDrawable returns null even for cached bitmaps.
     */
    private WeakReference<Context> contextRef;

    public LruDrawableCache(Context ctx) {
        this.contextRef = null;
        this.cache = new LruCache(ctx);
        this.contextRef = new WeakReference<>(ctx);
    }

    @Override
    public final Drawable getDrawable(int resId) {
        Bitmap bmp = this.cache.get(Integer.toString(resId));
        Resources res = null;
        if (this.contextRef != null) {
            Context ctx = this.contextRef.get();
            if (ctx != null) {
                res = ctx.getResources();
            }
        }
        if (bmp == null || res == null) {
            return null;
        }
        return new BitmapDrawable(res, bmp);
    }

    @Override
    public final void setDrawable(int resId, Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            // Drawables reporting no intrinsic size (0 or -1) are rendered at 1 pixel in that
            // dimension, so createBitmap always gets a positive size.
            if (intrinsicWidth <= 0) {
                intrinsicWidth = 1;
            }
            int intrinsicHeight = drawable.getIntrinsicHeight();
            if (intrinsicHeight <= 0) {
                intrinsicHeight = 1;
            }
            bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        if (bitmap != null) {
            this.cache.set(Integer.toString(resId), bitmap);
        }
    }

    @Override
    public final boolean hasDrawable(int resId) {
        // Checks presence only and, unlike getDrawable, does not need the context.
        return this.cache.get(Integer.toString(resId)) != null;
    }
}
