/*
 * Clears showingTrackInfo on any click in its dialog; the button id is ignored.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogClickListener4
    implements android.content.DialogInterface.OnClickListener {

  final Audio123828 activity;

  @Override
  public final void onClick(DialogInterface dialog, int id) {
    activity.showingTrackInfo = false;
  }

  DialogClickListener4(Audio123828 audioScreen) {
    activity = audioScreen;
  }
}
