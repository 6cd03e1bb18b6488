package com.fennora.faridlatrach;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Plain stand-in for the LeadBolt ad network, whose SDK is not served here. It has no layout and
 * no ad: loading hands the view on to the next fallback network.
 */
final class LeadBoltNetwork extends FallbackAdNetwork {

    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final boolean attach(Activity activity, View view) {
        return false;
    }

    @Override
    protected final int getHeight() {
        return 0;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup container, AdPosition position) {
        return false;
    }

    @Override
    final int getLayoutId() {
        return 0;
    }

    @Override
    final void loadAd(Activity activity, View adView) {
        if (listener != null) {
            listener.showNextFallbackNetwork(activity, adView);
        }
    }
}
