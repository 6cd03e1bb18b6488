/*
 * Decides once per instance whether home-as-up should be used, and caches the answer.
 */
package com.fennora.faridlatrach;

import android.app.Activity;

public final class HomeAsUpHelper {
    private boolean homeAsUpEnabled;
    private boolean initialized;

    public HomeAsUpHelper() {
        super();
    }

    public final boolean shouldUseHomeAsUp(Activity activity, String mode) {
        // The first call fixes the result: true when mode is anything but "none", null included,
        // or when ActionBarHelper finds a parent activity name. Later calls return it and ignore
        // their arguments.
        if (!initialized) {
            String entry = "shouldUseHomeAsUp called from " + activity;
            homeAsUpEnabled = !"none".equals(mode) || ActionBarHelper.getParentActivityName(activity) != null;
            initialized = true;
        }
        return homeAsUpEnabled;
    }
}
