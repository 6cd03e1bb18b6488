/*
 * Removes dialog 3, then shows the unable_to_get_track_info message as a long toast.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
  final Audio123825 activity;  
  
  UnableToGetInfoRunnable(final Audio123825 activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
