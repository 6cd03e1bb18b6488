package com.fennora.faridlatrach;

import android.app.Activity;

/**
 * Holds the helper that shows banners. No banner network is served, so it is the helper that
 * never provides anything.
 */
final class BannerHelper {

    private static AbstractPlayerHelper helper;

    static void prepare() {
        if (helper == null) {
            helper = new NoOpCallbacks();
        }
    }

    static void reset() {
        helper = null;
    }

    AbstractPlayerHelper getHelper() {
        return helper;
    }

    void onStart() {
    }

    void onStop() {
    }

    void onResume(Activity activity) {
        if (helper != null) {
            helper.onActivityStart(activity);
        }
    }

    void onPause(Activity activity) {
        if (helper != null) {
            helper.onActivityStop(activity);
        }
    }

    void onDestroy(Activity activity) {
        if (helper != null) {
            helper.onActivityDestroy(activity);
        }
    }
}
