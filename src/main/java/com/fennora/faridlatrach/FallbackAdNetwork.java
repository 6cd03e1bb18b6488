package com.fennora.faridlatrach;

import android.app.Activity;
import android.view.View;

/**
 * A network AdNetworkManager can put in place of a view when the others have no ad. It tells its
 * listener when it has none either, so the next one is tried.
 */
abstract class FallbackAdNetwork extends AbstractPlayerHelper {

    ActivityViewHandler listener;

    boolean isFallback;

    abstract int getLayoutId();

    abstract void loadAd(Activity activity, View adView);
}
