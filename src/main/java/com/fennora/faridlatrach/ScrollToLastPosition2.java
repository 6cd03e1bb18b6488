package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToLastPosition2 implements Runnable {

    /**
     * Enclosing class running the app
     */
    final Audio123734 player;

    /**
     * ScrollView reference to set
     */
    final ScrollView scrollView;

    /**
     * Sets up the logic to scroll the specified view to the last saved offset.
     * @param audio main context
     * @param view view to operate with
     */
    ScrollToLastPosition2(Audio123734 audio, ScrollView view) {
        this.player = audio;
        this.scrollView = view;
    }

    /**
     * Moves the ScrollView to the last saved position.
     */
    @Override
    public final void run() {
        // infoScrollY is read at run time, so an offset saved after construction is used. The x
        // offset is always 0.
        scrollView.scrollTo(0, player.infoScrollY);
    }
}
