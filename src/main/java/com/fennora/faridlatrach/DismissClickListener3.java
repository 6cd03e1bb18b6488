/*
 * Clears showingTrackInfo on any button click of the attached dialog; cancellation is handled by
 * DismissCancelListener5.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DismissClickListener3
  implements DialogInterface.OnClickListener
{
  final Audio123849 audio;

  DismissClickListener3(Audio123849 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.audio.showingTrackInfo = false;
  }
}
