/*
 * Restores the track info scroll view to the saved vertical offset trackInfoScrollY, always at
 * horizontal position zero.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
  final Audio123825 activity;  
  final ScrollView scrollView;
  
  ScrollRunnable(final Audio123825 activity, final ScrollView scrollView) {
    this.activity = activity;
    this.scrollView = scrollView;
  }
  
  @Override
  public final void run() {
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }
}
