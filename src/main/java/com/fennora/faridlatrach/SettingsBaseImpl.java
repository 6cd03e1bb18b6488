package com.fennora.faridlatrach;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inert helper: it reports unavailable with height 0, and attach and show always return false without
 * touching the activity or layout.
 */
public final class SettingsBaseImpl extends AbstractPlayerHelper {
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final int getHeight() {
        return 0;
    }

    @Override
    protected final boolean attach(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup layout, AdPosition position) {
        return false;
    }
}
