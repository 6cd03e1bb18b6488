/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelListener3
    implements android.content.DialogInterface.OnCancelListener {

  final Audio123828 activity;

  @Override
  public final void onCancel(DialogInterface dialog) {
    activity.showingTrackInfo = false;
  }

  DialogCancelListener3(Audio123828 audioScreen) {
    activity = audioScreen;
  }
}
