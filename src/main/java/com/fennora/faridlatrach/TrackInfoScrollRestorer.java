/*
 * Scrolls the given ScrollView to x 0 and to the trackInfoScrollY offset of Audio122635, read when
 * run rather than when built.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class TrackInfoScrollRestorer implements Runnable {
    final Audio122635 player;
    final ScrollView scrollView;

    TrackInfoScrollRestorer(Audio122635 audio, ScrollView scrollView) {
        this.player = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}
