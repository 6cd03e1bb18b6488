package com.fennora.faridlatrach;

import android.view.View;

final class AltBlinkRunnable implements Runnable {
  final Audio123826 activity;  
  
  AltBlinkRunnable(final Audio123826 activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    //double-check it's not null in the event it was removed while waiting in queue
    if (activity.timeCurrent != null) {
      // Visibility is applied from the flag before it is flipped, so successive runs alternate
      // between visible and invisible.
      if (activity.showingBuffersMessage) {
        activity.timeCurrent.setVisibility(View.VISIBLE);
      } else {
        activity.timeCurrent.setVisibility(View.INVISIBLE);
      }
      //flip the state as a toggle
      activity.showingBuffersMessage = !activity.showingBuffersMessage;
    }
  }
}
