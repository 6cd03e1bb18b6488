/*
 * Clears showingTrackInfo when the attached dialog is cancelled, the counterpart of
 * DismissClickListener3 for button clicks.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DismissCancelListener5
  implements DialogInterface.OnCancelListener
{
  final Audio123849 audio;

  DismissCancelListener5(Audio123849 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.audio.showingTrackInfo = false;
  }
}
