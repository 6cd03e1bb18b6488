package com.fennora.faridlatrach;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the ad network helpers that place a view among the music controls. AdNetworkManager
 * passes them the activity lifecycle; AdManager asks the banner helper to show.
 */
public abstract class AbstractPlayerHelper {

    protected abstract boolean isAvailable();

    protected abstract boolean attach(Activity activity, View view);

    protected abstract int getHeight();

    public abstract boolean show(Activity activity, ViewGroup container, AdPosition position);

    void onActivityStart(Activity activity) {
    }

    void onActivityStop(Activity activity) {
    }

    void onActivityDestroy(Activity activity) {
    }
}
