package com.fennora.faridlatrach;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Loads a drawable resource into an ImageView off the main thread, keeping the bitmaps in an LRU
 * cache keyed by resource id.
 */
public final class ImageLoader
{
    private static DrawableCache cache;

    private ImageLoader()
    {
    }

    /**
     * A cached drawable is set at once. Otherwise it is read in the background and set when the
     * view's tag still names resId (see ImageViewDrawableCallback).
     */
    static void loadImage(ImageView view, Resources resources, int resId)
    {
        if (cache == null)
        {
            cache = new LruDrawableCache(view.getContext().getApplicationContext());
        }
        DrawableCallback callback = new ImageViewDrawableCallback(view, resId);
        view.setTag(Integer.valueOf(resId));
        Drawable cached = cache.getDrawable(resId);
        if (cached != null)
        {
            callback.onDrawableLoaded(cached);
        }
        else
        {
            new LoadTask(resources, resId, callback).execute();
        }
    }

    private static final class LoadTask extends AsyncTask<Void, Void, Drawable>
    {
        private final Resources resources;
        private final int resId;
        private final DrawableCallback callback;

        LoadTask(Resources resources, int resId, DrawableCallback callback)
        {
            this.resources = resources;
            this.resId = resId;
            this.callback = callback;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected Drawable doInBackground(Void... params)
        {
            Drawable drawable = resources.getDrawable(resId);
            cache.setDrawable(resId, drawable);
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable drawable)
        {
            callback.onDrawableLoaded(drawable);
        }
    }
}
