/*
 * Shows or hides the current-time view on each run and flips audio.stateFlag, so repeated runs
 * alternate visible and invisible; does nothing while the view is null.
 */
package com.fennora.faridlatrach;

import android.view.View;

final class BlinkRunnable12 implements Runnable
{
  final Audio123840 audio;

  BlinkRunnable12(final Audio123840 audio) {
    this.audio = audio;
  }

  @Override public final void run() {
    if(audio.timeCurrentView!=null) {
      if(audio.stateFlag) {
        audio.timeCurrentView.setVisibility(View.VISIBLE);
      }
      else {
        audio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      audio.stateFlag = !audio.stateFlag;
    }
  }
}
