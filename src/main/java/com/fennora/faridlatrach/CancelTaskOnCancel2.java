/*
 * When the dialog is cancelled, interrupts the activity's running info task, clears it and the
 * pending item, and removes dialog 3; with no task it does nothing.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskOnCancel2
  implements DialogInterface.OnCancelListener
{
  final Audio123720 activity;
  
  CancelTaskOnCancel2(Audio123720 paramAudio123720)
  {
    activity = paramAudio123720;
  }
  
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    if (activity.infoTask != null)
    {
      activity.infoTask.cancel(true);
      activity.pendingItem = null;
      activity.infoTask = null;
      activity.removeDialog(3);
    }
  }
}
