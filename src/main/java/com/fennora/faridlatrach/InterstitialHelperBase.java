package com.fennora.faridlatrach;

import android.app.Activity;
import android.content.Context;

/**
 * Base of the interstitial networks AdManager selects. The static part is what outlives one
 * shown ad: the context it was shown over, the action it stands in front of and the track to
 * play when it closes.
 */
abstract class InterstitialHelperBase {

    static Context appContext;

    /** True from show until the activity under the ad stops. */
    static boolean active;

    static boolean autoPlay;

    static AudioItem pendingItem;

    static boolean reloadOnStart;

    /** Runs when the shown ad closes. */
    static Runnable afterAd;

    private static InterstitialHelperBase current;

    abstract boolean isReady();

    abstract boolean show(Activity activity, Runnable completionAction);

    abstract void destroy(Activity activity);

    abstract void loadNext();

    boolean initialize(Activity activity) {
        current = this;
        return true;
    }

    static void reload(Context context) {
        reloadOnStart = false;
        if (current != null) {
            current.loadNext();
        }
    }

    static void onStop(Context context) {
        active = false;
    }

    /** Goes on with what the closed ad stood in front of. */
    static void showInterstitial(Context context) {
        Runnable action = afterAd;
        afterAd = null;
        if (action != null) {
            action.run();
        }
    }
}
