/*
 * Scrolls one ScrollView to the activity's trackInfoScrollY, reading the field when the runnable
 * runs rather than when it is built.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class Audio123738ScrollRestoreRunnable implements Runnable {
    final Audio123738 activity;
    final ScrollView view;

    Audio123738ScrollRestoreRunnable( final Audio123738 activity, final ScrollView view ) {
        this.activity = activity;
        this.view = view;
    }

    public final void run() {
        this.view.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
