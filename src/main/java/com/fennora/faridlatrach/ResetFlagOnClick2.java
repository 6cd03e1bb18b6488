/*
 * Clears showingTrackInfo on a click of any dialog button; the button index is not checked.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ResetFlagOnClick2
  implements DialogInterface.OnClickListener
{
  final Audio123720 activity;
  
  ResetFlagOnClick2(Audio123720 paramAudio123720)
  {
    activity = paramAudio123720;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    activity.showingTrackInfo = false;
  }
}
