/*
 * Each run flips the time view between shown and hidden, using restarted as the blink phase.
 */
package com.fennora.faridlatrach;

final class BlinkRunnableB implements Runnable {

  final Audio123829 activity;

  @Override
  public final void run() {

    // With no time view, the phase is not flipped either.
    if (activity.timeCurrentView != null) {

      // Toggles the time view between visible and invisible
      if (activity.restarted) {
        activity.timeCurrentView.setVisibility(0);
      } else {
        activity.timeCurrentView.setVisibility(4);
      }

      // Flipping after the visibility change makes the next run apply the opposite state.
      activity.restarted = !activity.restarted;
    }
  }

  BlinkRunnableB(Audio123829 audioScreen) {
    activity = audioScreen;
  }
}
