/*
 * Scrolls the given view to trackInfoScrollY, which the track-info callbacks reset to 0 before
 * showing a new item.
 */
package com.fennora.faridlatrach;

import android.widget.ScrollView;

final class ScrollToRunnable5
  implements Runnable
{
  final Audio123720 activity;
  final ScrollView scrollView;
  
  ScrollToRunnable5(Audio123720 paramAudio123720, ScrollView paramScrollView)
  {
    activity = paramAudio123720;
    scrollView = paramScrollView;
  }
  
  @Override
  public final void run()
  {
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }
}
