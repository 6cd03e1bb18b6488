package com.fennora.faridlatrach;

final class BlinkRunnable18
  implements Runnable
{
  final Audio123849 audio;

  BlinkRunnable18(Audio123849 audio)
  {
    this.audio = audio;
  }

  // Toggles the current-time view on each run to make it blink
  @Override
  public final void run()
  {
    if (this.audio.timeCurrentView != null)
    {
      // 0 is View.VISIBLE and 4 is View.INVISIBLE. INVISIBLE keeps the view's layout space.
      if (this.audio.trackInfoEnabled)
        this.audio.timeCurrentView.setVisibility(0);
      else
        this.audio.timeCurrentView.setVisibility(4);
      this.audio.trackInfoEnabled = (!this.audio.trackInfoEnabled);
    }
  }
}
