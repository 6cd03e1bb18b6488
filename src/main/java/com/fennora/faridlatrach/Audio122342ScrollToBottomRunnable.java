package com.fennora.faridlatrach;

import android.widget.ScrollView;

/**
 * Scrolls Audio122342's track info dialog back to its saved position once the text is laid out.
 */
final class Audio122342ScrollToBottomRunnable implements Runnable {
   final Audio122342 activity;
   final ScrollView scrollView;

   Audio122342ScrollToBottomRunnable(Audio122342 activity, ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      scrollView.scrollTo(0, activity.trackInfoScrollY);
   }
}
