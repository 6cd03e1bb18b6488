/*
 * Scrolls scrollView to the saved vertical offset audio.trackInfoScrollY, with horizontal offset
 * 0.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable
{
  final Audio123840 audio;
  final ScrollView scrollView;

  ScrollRunnable3(Audio123840 audio, ScrollView view) {
    this.audio = audio;
    this.scrollView = view;
  }

  @Override public final void run() {
    scrollView.scrollTo(0, audio.trackInfoScrollY);
  }
}
