/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a long toast (duration 1).
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorRunnable28
  implements Runnable
{
  final Audio123720 activity;
  
  TrackInfoErrorRunnable28(Audio123720 paramAudio123720)
  {
    activity = paramAudio123720;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
  }
}
