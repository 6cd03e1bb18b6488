/*
 * Clears showingTrackInfo when its dialog is cancelled, undoing the flag the track-info callbacks
 * set before showing dialog 2.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ResetFlagOnCancel2
  implements DialogInterface.OnCancelListener
{
  final Audio123720 activity;
  
  ResetFlagOnCancel2(Audio123720 paramAudio123720)
  {
    activity = paramAudio123720;
  }
  
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    activity.showingTrackInfo = false;
  }
}
