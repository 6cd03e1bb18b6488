package com.fennora.faridlatrach;

import android.widget.ScrollView;

/**
 * Runnable to scroll the info dialog to the last saved position.
 */
final class ScrollToLastPosition implements Runnable {

    /**
     * Enclosing class running the app
     */
    final Audio123732 player;

    /**
     * ScrollView reference to set
     */
    final ScrollView scrollView;

    /**
     * Logic to scroll the specified view to the last saved position.
     * @param audio main class running the app
     * @param view view to operate with
     */
    ScrollToLastPosition(Audio123732 audio, ScrollView view) {
        this.player = audio;
        this.scrollView = view;
    }

    /**
     * Assigns the last offset to the ScrollView reference.
     */
    @Override
    public final void run() {
        // infoScrollY is read when the runnable runs, not when it is built, so a later saved
        // offset is still used. The x offset is always 0.
        scrollView.scrollTo(0, player.infoScrollY);
    }
}
