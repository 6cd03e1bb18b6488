package com.fennora.faridlatrach;

import android.widget.ScrollView;

/**
 * Scrolls a {@link ScrollView} to the stored {@code trackInfoScrollY} offset.
 */
final class ScrollToRunnable implements Runnable
{
    final Audio123821 owner;
    final ScrollView view;

    ScrollToRunnable(Audio123821 activity, ScrollView scrollView)
    {
        owner = activity;
        view = scrollView;
    }

    @Override
    public final void run()
    {
        // Only the vertical offset is restored; the horizontal offset is always 0.
        view.scrollTo(0, owner.trackInfoScrollY);
    }
}
