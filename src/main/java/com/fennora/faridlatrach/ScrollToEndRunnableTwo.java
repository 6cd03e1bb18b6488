package com.fennora.faridlatrach;

import android.widget.ScrollView;

/**
 * Restores the vertical offset saved in trackInfoScrollY, keeping x at 0. The offset is read when
 * the runnable runs, not when it is built.
 */
final class ScrollToEndRunnableTwo
    implements Runnable {

    /**
     * The activity.
     */
    final Audio123831 activity;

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
    ScrollToEndRunnableTwo (final Audio123831 activity,
                            final ScrollView scrollView) {

        this.activity = activity;
        this.scrollView = scrollView;

    } /* ScrollToEndRunnableTwo */


    /**
     * Runnable run method.
     */
    public void run() {

        int sy = activity.trackInfoScrollY;
        scrollView.scrollTo(0, sy);

    } /* run */


} /* class ScrollToEndRunnableTwo */
