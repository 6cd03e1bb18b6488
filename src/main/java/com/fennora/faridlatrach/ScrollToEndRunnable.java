package com.fennora.faridlatrach;

import android.widget.ScrollView;

/**
 * Restores the vertical offset saved in trackInfoScrollY, keeping x at 0. The offset is read when
 * the runnable runs, not when it is built.
 */
final class ScrollToEndRunnable
    implements Runnable {

    /**
     * The activity.
     */
    final Audio123830 activity;

    /**
     * The text scroll view.
     */
    final ScrollView scrollView;

    /**
     * Constructor.
     *
     * @param activity   The activity.
     * @param scrollView The text scroll view.
     */
    ScrollToEndRunnable (final Audio123830 activity,
                         final ScrollView scrollView) {

        this.activity = activity;
        this.scrollView = scrollView;

    } /* ScrollToEndRunnable */


    /**
     * Runnable run method.
     */
    public void run() {

        int sy = activity.trackInfoScrollY;
        scrollView.scrollTo(0, sy);

    } /* run */


} /* class ScrollToEndRunnable */
