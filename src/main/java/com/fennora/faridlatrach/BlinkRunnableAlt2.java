/*
 * Shows or hides the current-time view on each run and flips audio.pendingFlag, so repeated runs
 * alternate visible and invisible; nothing happens while the view is null.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnableAlt2 implements Runnable
{
  final Audio123841 audio;

  BlinkRunnableAlt2(final Audio123841 audio) {
    this.audio = audio;
  }

  @Override public final void run() {
    if(audio.timeCurrentView!=null) {
      if(audio.pendingFlag) {
        audio.timeCurrentView.setVisibility(View.VISIBLE);
      }
      else {
        audio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      audio.pendingFlag = !audio.pendingFlag;
    }
  }
}
