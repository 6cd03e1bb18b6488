/*
 * Blinks the activity's time view, using stopRequested as the blink phase.
 */
package com.fennora.faridlatrach;

final class SecondaryBlinkRunnable2
  implements Runnable
{
  final Audio123721 activity;
  
  SecondaryBlinkRunnable2(Audio123721 paramAudio123721)
  {
    activity = paramAudio123721;
  }
  
  // Toggles the time view between visible and invisible on each run.
  @Override
  public final void run()
  {
    // Without a view the phase does not advance.
    if (activity.currentTimeView != null)
    {
      // True shows the view (0) and sets the flag false; the next run hides it (4) and sets it
      // true again.
      if (activity.stopRequested) {
        activity.currentTimeView.setVisibility(0);
      } else {
        activity.currentTimeView.setVisibility(4);
      }
      boolean bool = false;
      if (!activity.stopRequested) {
        bool = true;
      }
      activity.stopRequested = bool;
    }
  }
}
