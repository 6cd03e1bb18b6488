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
      // cancel(true) allows the running task to be interrupted. The panel and fields are then
      // reset and dialog 3 removed.
      this.activity.trackInfoTask.cancel(true);
      Audio123705.refreshInfoPanel(this.activity);
      Audio123705.resetTrackInfo(this.activity);
      this.activity.removeDialog(3);
    }
  }
}
