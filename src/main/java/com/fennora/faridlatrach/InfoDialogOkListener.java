package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * The OK button of Audio122342's track info dialog: the dialog is no longer shown.
 */
final class InfoDialogOkListener implements DialogInterface.OnClickListener {
   final Audio122342 activity;

   InfoDialogOkListener(Audio122342 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      activity.showingTrackInfo = false;
   }
}
