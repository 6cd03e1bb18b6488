/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a toast.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class UnableToGetInfoRunnable2 implements Runnable {

  final Audio123828 activity;

  @Override
  public final void run() {

    Audio123828 audioScreen = activity;
    audioScreen.removeDialog(3);
    int msgId = R.string.unable_to_get_track_info;
    // Duration 1 is Toast.LENGTH_LONG.
    Toast toast = Toast.makeText(audioScreen, msgId, 1);
    toast.show();
  }

  UnableToGetInfoRunnable2(Audio123828 audioScreen) {
    activity = audioScreen;
  }
}
