/*
 * Each run flips the time view between shown and hidden, using debugEnabled as the blink phase.
 */
package com.fennora.faridlatrach;

final class BlinkRunnable6 implements Runnable {

  final Audio123828 activity;

  @Override
  public final void run() {

    // With no time view, the phase is not flipped either.
    if (activity.timeCurrentView != null) {

      // Toggles the time view between visible and invisible
      if (activity.debugEnabled) {
        activity.timeCurrentView.setVisibility(0);
      } else {
        activity.timeCurrentView.setVisibility(4);
      }

      // Flipping after the visibility change makes the next run apply the opposite state.
      activity.debugEnabled = !activity.debugEnabled;
    }
  }

  BlinkRunnable6(Audio123828 audioScreen) {
    activity = audioScreen;
  }
}
