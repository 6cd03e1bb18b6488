/*
 * Delivers a loaded Drawable to an ImageView, but only while the view is still alive and still
 * waits for the same drawable id.
 */
package com.fennora.faridlatrach;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Sets a Drawable onto an ImageView if the view's tag still matches the expected id
 */
public final class ImageViewDrawableCallback implements DrawableCallback
{
  /**
   * A SoftReference, so a pending load does not keep the view from being collected.
   */
  private final SoftReference viewRef;
  private final int drawableId;

  public ImageViewDrawableCallback(ImageView imageView, int drawableId) {
    this.viewRef = new SoftReference<ImageView>(imageView);
    this.drawableId = drawableId;
  }

  @Override public final void onDrawableLoaded(Drawable d) {
    ImageView imageView = (ImageView)viewRef.get();
    if(imageView != null) {
      Object value = imageView.getTag();
      // A recycled view carries a different id tag, so a late result for an old id is dropped.
      if(value != null && value instanceof Integer) {
        int id = ((Integer)value).intValue();
        if(id == drawableId) {
          // Clearing the tag turns any further delivery for this id into a no-op.
          imageView.setTag(null);
          imageView.setImageDrawable(d);
        }
      }
    }
  }
}
