/*
 * Scrolls the given view back to the saved vertical offset parent.trackInfoScrollY, always at
 * horizontal position 0.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class Audio123820ScrollRunnable implements Runnable {
    Audio123820ScrollRunnable(Audio123820 parent, ScrollView scrollView) {
        this.parent = parent;
        this.sv = scrollView;
    }

    @Override
    public final void run() {
        this.sv.scrollTo(0, this.parent.trackInfoScrollY);
    }

    final Audio123820 parent;
    final ScrollView sv;
}
