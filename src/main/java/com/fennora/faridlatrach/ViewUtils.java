/*
 * Replaces a view with a newly inflated layout in the same parent and at the same child index, and
 * returns the new view. It returns null and changes nothing when the view, the inflater or the
 * parent is null.
 */
package com.fennora.faridlatrach;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {
    public static View replaceView(View view, int layoutResId) {
        if (view != null) {
            LayoutInflater layoutInflater = (LayoutInflater) view.getContext().getSystemService("layout_inflater");
            if (layoutInflater != null) {
                ViewGroup viewGroup = (ViewGroup) view.getParent();
                if (viewGroup != null) {
                    int indexOfChild = viewGroup.indexOfChild(view);
                    viewGroup.removeView(view);
                    // With attachToRoot false, the new view gets the parent's layout params but is
                    // not added yet, so addView can place it at the old index.
                    View inflate = layoutInflater.inflate(layoutResId, viewGroup, false);
                    viewGroup.addView(inflate, indexOfChild);
                    return inflate;
                }
            }
        }
        return null;
    }
}
