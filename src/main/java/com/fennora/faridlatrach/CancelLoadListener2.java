/*
 * When the loading dialog is cancelled, this stops the running metadata task, forgets the pending
 * track and removes dialog 3.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelLoadListener2
  implements DialogInterface.OnCancelListener
{
  final Audio123849 audio;

  CancelLoadListener2(Audio123849 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    // With no task running nothing happens, so a repeated cancel does nothing.
    if (this.audio.metadataTask != null)
    {
      this.audio.metadataTask.cancel(true);
      this.audio.pendingTrack = null;
      this.audio.metadataTask = null;
      this.audio.removeDialog(3);
    }
  }
}
