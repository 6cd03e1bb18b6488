package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Cancelling Audio122342's track info dialog: the dialog is no longer shown.
 */
final class InfoDialogCancelListener implements DialogInterface.OnCancelListener {
   final Audio122342 activity;

   InfoDialogCancelListener(Audio122342 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      activity.showingTrackInfo = false;
   }
}
