package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener16 implements DialogInterface.OnCancelListener
{
  final Audio123705 activity;

  CancelTaskListener16(Audio123705 paramAudio123705)
  {
    this.activity = paramAudio123705;
  }
  
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    // With no task, cancelling does nothing.
    if (this.activity.trackInfoTask != null)
    {
      // cancel(true) allows the running task to be interrupted. The pending item and task are
      // then cleared and dialog 3 removed.
      this.activity.trackInfoTask.cancel(true);
      this.activity.trackInfoItem = null;
      this.activity.trackInfoTask = null;
      this.activity.removeDialog(3);
    }
  }
}
