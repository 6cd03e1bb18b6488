/*
 * Hands a loaded drawable to the holder's item reference when run. Because itemRef is read at run
 * time, a holder cleared in the meantime gets nothing and the drawable is dropped.
 */
package com.fennora.faridlatrach;

import android.graphics.drawable.Drawable;

final class SetDrawableRunnable implements Runnable {

    public final void run() {
    
        if (holder.itemRef != null) {
            holder.itemRef.onDrawableLoaded(drawable);
        }
    }
    

          SetDrawableRunnable(DrawableLoaderRunnable owner, ItemViewEntry holder, Drawable drawable) {

              this.owner = owner;
              this.holder = holder;
              this.drawable = drawable;
    }
    

    private final ItemViewEntry holder;
    
    private final Drawable drawable;         
        
    private final DrawableLoaderRunnable owner;  
    
}
