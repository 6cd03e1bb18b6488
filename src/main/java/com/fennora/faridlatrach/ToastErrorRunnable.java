/*
 * Removes dialog 3, then shows a long toast, since duration 1 is Toast.LENGTH_LONG, saying track
 * info was unavailable.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable
{
  final Audio123840 audio;

  ToastErrorRunnable(final Audio123840 audio) {
    this.audio = audio;
  }

  @Override public final void run() {
    audio.removeDialog(3);
    Toast.makeText((android.content.Context)audio, (int)R.string.unable_to_get_track_info, (int)1)
      .show();
  }
}
