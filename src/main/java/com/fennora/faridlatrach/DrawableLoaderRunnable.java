/*
 * Works for IconCache by taking ItemViewEntry requests off its icons list one at a time. A
 * drawable the owner already holds is posted through ArtworkRunnable. Otherwise the drawable is
 * read from the cached TypedArray, reloading that array from the context's resources when its
 * reference returns null, then stored in the owner and posted through SetDrawableRunnable.
 */
package com.fennora.faridlatrach;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

// Works through the queued icon requests and posts the loaded drawables back to the handler.
final class DrawableLoaderRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        // The lock is on this runnable, not on the icons list, so it only serializes runs of this
        // same instance.
        synchronized(this)
        {
            // Entries are removed from index 0, and the loop ends only when the list is empty.
            while(owner.icons.size() > 0)
            {
                ItemViewEntry entry = (ItemViewEntry)owner.icons.remove(0);
                if(entry != null)
                {
                    // Both hasDrawable and a non-null getDrawable are required. A stored null
                    // falls through to a fresh load.
                    if(owner.owner.hasDrawable(entry.index) && owner.owner.getDrawable(entry.index) != null)
                    {
                        ArtworkRunnable runnable = new ArtworkRunnable(this, entry);
                        owner.handler.post(runnable);
                    } else
                    {
                        Context context = null;
                        if(owner.contextRef != null)
                            context = (Context)owner.contextRef.get();
                        TypedArray icons = null;
                        if(owner.iconsRef != null)
                            icons = (TypedArray)owner.iconsRef.get();
                        // If the array is gone but a context remains, reloadIcons rebuilds it and
                        // the reference is read again. Without a context, the entry is dropped.
                        if(icons == null && context != null)
                        {
                            owner.reloadIcons(context.getResources());
                            if(owner.iconsRef != null)
                                icons = (TypedArray)owner.iconsRef.get();
                        }
                        // The index must be non-negative, below 0xffffff and below icons.length().
                        // Otherwise the entry yields no result.
                        if(context != null && icons != null && entry != null && entry.index >= 0 && entry.index < 0xffffff && entry.index < icons.length())
                            try
                            {
                                // A missing resource throws NotFoundException, which is swallowed
                                // so one bad index does not stop the rest of the queue.
                                Drawable img = icons.getDrawable(entry.index);
                                if(img != null)
                                {
                                    // The drawable is stored in the owner before posting, so a
                                    // later request for the same index takes the cached path.
                                    owner.owner.setDrawable(entry.index, img);
                                    SetDrawableRunnable runnable1 = new SetDrawableRunnable(this, entry, img);
                                    owner.handler.post(runnable1);
                                }
                            }
                            catch(Resources.NotFoundException e) { }
                    }
                }
            }
        }
    }

    private DrawableLoaderRunnable(IconCache iconcache)
    {
        owner = iconcache;
    }

    /**
     * The byte argument is ignored, and the call delegates to the private constructor.
     */
    DrawableLoaderRunnable(IconCache iconcache, byte unused)
    {
        this(iconcache);
    }

    final IconCache owner;
}
