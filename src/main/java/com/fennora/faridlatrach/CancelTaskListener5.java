/*
 * When its dialog is cancelled, cancels any running track-info task with interruption allowed, and
 * clears the task, its item and dialog 3.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener5
    implements android.content.DialogInterface.OnCancelListener {

  final Audio123828 activity;

  @Override
  public final void onCancel(DialogInterface dialog) {

    // Without a task, the cancel has no further effect.
    if (activity.trackInfoTask != null) {
      activity.trackInfoTask.cancel(true);
      activity.gettingTrackInfoItem = null;
      activity.trackInfoTask = null;
      activity.removeDialog(3);
    }
  }

  CancelTaskListener5(Audio123828 audioScreen) {
    activity = audioScreen;
  }
}
