/*
 * Scrolls the given ScrollView to the saved trackInfoScrollY with x at 0. The offset is read when
 * the runnable runs, not when it is built.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToRunnable2
  implements Runnable
{
  final Audio123849 audio;
  final ScrollView scrollView;

  ScrollToRunnable2(Audio123849 audio, ScrollView scrollView)
  {
    this.audio = audio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
  }
}
