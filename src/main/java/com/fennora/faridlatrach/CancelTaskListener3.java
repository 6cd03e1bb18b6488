package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {
  final Audio123825 activity;

  CancelTaskListener3(final Audio123825 activity) {
    this.activity = activity;
  }
  
  /**
   * Does nothing without a running info task. Otherwise it cancels the task with interrupt, drops
   * the pending item and the task and removes dialog 3.
   */
  @Override
  public final void onCancel(final DialogInterface dialog) {
    //interrupt the running info task
    if (activity.infoTask != null) {
      activity.infoTask.cancel(true);
      activity.trackInfoItem = null;
      activity.infoTask = null;
      activity.removeDialog(3);            
    }
  }
}
