/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY at horizontal position 0,
 * reading the offset when run rather than when built.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnable19 implements Runnable {
    final Audio123737 activity;
    final ScrollView view;

    ScrollToPositionRunnable19( final Audio123737 activity, final ScrollView view ) {
        this.activity = activity;
        this.view = view;
    }

    public final void run() {
        this.view.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
