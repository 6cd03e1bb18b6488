/*
 * Moves the given ScrollView to horizontal 0 and Audio122636's stored trackInfoScrollY; a stored 0
 * puts it at the top.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToEndRunnable4
    implements Runnable {
    final ScrollView scrollView;
    final Audio122636 audioActivity;
    
    ScrollToEndRunnable4(Audio122636 audioactivity, ScrollView scrollview) {
        audioActivity = audioactivity;
        scrollView = scrollview;
    }
    
    @Override
    public final void run() {
        scrollView.scrollTo(0, audioActivity.trackInfoScrollY);
    }
}
