/*
 * On every global layout pass, when chooserView.c() holds, it dismisses the object returned by f()
 * if the chooser view is not shown. Otherwise it shows that object and, when a is set, passes true
 * to subUiVisibilityChanged.
 */
package com.fennora.faridlatrach;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView chooserView;


    ChooserLayoutListener(ActivityChooserView activitychooserview) {
        chooserView = activitychooserview;
    }

    @Override
    public final void onGlobalLayout() {
        if (chooserView.c()) {
            if (!chooserView.isShown()) {
                chooserView.f().dismiss();
            } else {
                chooserView.f().show();
                if (chooserView.a != null) {
                    chooserView.a.subUiVisibilityChanged(true);
                }
            }
        }
    }
}
