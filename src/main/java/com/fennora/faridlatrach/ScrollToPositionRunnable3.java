/*
 * Scrolls the given ScrollView to the screen's trackInfoScrollY, reading the field when run so
 * later updates are used; x stays 0.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {

  final Audio123828 activity;
  final ScrollView view;

  @Override
  public final void run() {
    int posY = activity.trackInfoScrollY;
    view.scrollTo(0, posY);
  }

  ScrollToPositionRunnable3(Audio123828 audioScreen, ScrollView scrollView) {
    activity = audioScreen;
    view = scrollView;
  }
}
