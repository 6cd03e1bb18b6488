package com.fennora.faridlatrach;

final class BlinkRunnableAlt5
  implements Runnable
{
  final Audio123850 audio;

  BlinkRunnableAlt5(Audio123850 audio)
  {
    this.audio = audio;
  }

  // Toggles the current-time view on each run to make it blink
  @Override
  public final void run()
  {
    if (this.audio.timeCurrentView != null)
    {
      // fromSavedState serves as the blink phase here. 0 is View.VISIBLE and 4 is View.INVISIBLE.
      if (this.audio.fromSavedState)
        this.audio.timeCurrentView.setVisibility(0);
      else
        this.audio.timeCurrentView.setVisibility(4);
      this.audio.fromSavedState = (!this.audio.fromSavedState);
    }
  }
}
