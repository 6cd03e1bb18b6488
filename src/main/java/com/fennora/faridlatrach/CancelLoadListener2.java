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
    // Without a metadata task, nothing here runs and the fields are left as they are.
    if (this.audio.metadataTask != null)
    {
      // true lets AsyncTask interrupt the running thread, not just skip onPostExecute.
      this.audio.metadataTask.cancel(true);
      Audio123849.resetTrackInfoFields(this.audio);
      Audio123849.clearTrackInfoState(this.audio);
      this.audio.removeDialog(3);
    }
  }
}
