package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
  final Audio123825 activity;  
  
  BlinkRunnable5(final Audio123825 activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    //double-check it's not null in the event it was removed while waiting in queue
    if (activity.blinkView != null) {
      // Visibility is applied from the flag before it is flipped, so successive runs alternate
      // between visible and invisible.
      if (activity.blinkVisible) {
        activity.blinkView.setVisibility(View.VISIBLE);
      } else {
        activity.blinkView.setVisibility(View.INVISIBLE);
      }
      //flip the state as a toggle
      activity.blinkVisible = !activity.blinkVisible;
    }
  }
}
