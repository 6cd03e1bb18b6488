/*
 * Fetches the drawable at the request's index through the loader's owner chain and passes it to
 * the request's itemRef. Nothing happens when itemRef is null or no drawable is returned.
 */
package com.fennora.faridlatrach;

import android.graphics.drawable.Drawable;

final class ArtworkRunnable
    implements Runnable
{

    ArtworkRunnable(DrawableLoaderRunnable drawableloaderrunnable, ItemViewEntry itemviewentry)
    {
        loader = drawableloaderrunnable;
        request = itemviewentry;
    }

    public final void run()
    {
        if(request.itemRef != null)
        {
            Drawable artwork = loader.owner.owner.getDrawable(request.index);
            if(artwork != null)
                request.itemRef.onDrawableLoaded(artwork);
        }
    }

    final DrawableLoaderRunnable loader;
    final ItemViewEntry request;
}
