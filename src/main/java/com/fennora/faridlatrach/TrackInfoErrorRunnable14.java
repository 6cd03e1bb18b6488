/*
 * Removes loading dialog 3 and tells the user that track info could not be fetched.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorRunnable14
  implements Runnable
{
  final Audio123849 audio;

  TrackInfoErrorRunnable14(Audio123849 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    // A duration of 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
  }
}
