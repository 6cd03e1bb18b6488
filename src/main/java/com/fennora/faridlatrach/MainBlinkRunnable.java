/*
 * Blinks the activity's time view, using hasPendingInfo as the blink phase.
 */
package com.fennora.faridlatrach;

final class MainBlinkRunnable
  implements Runnable
{
  final Audio123720 activity;
  
  MainBlinkRunnable(Audio123720 paramAudio123720)
  {
    activity = paramAudio123720;
  }
  
  // Toggles the time view between visible and invisible on each run.
  @Override
  public final void run()
  {
    // With no view the phase is left unchanged.
    if (activity.currentTimeView != null)
    {
      // True makes the view VISIBLE (0) and flips the flag to false; the next run sets INVISIBLE
      // (4) and flips it back.
      if (activity.hasPendingInfo) {
        activity.currentTimeView.setVisibility(0);
      } else {
        activity.currentTimeView.setVisibility(4);
      }
      boolean bool = false;
      if (!activity.hasPendingInfo) {
        bool = true;
      }
      activity.hasPendingInfo = bool;
    }
  }
}
