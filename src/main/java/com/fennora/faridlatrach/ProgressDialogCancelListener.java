/*
 * Stops Audio122342's track-info lookup when its progress dialog is cancelled, dropping the task,
 * the pending item and dialog 3 together.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Cancelling Audio122342's "getting track info" dialog cancels the running lookup.
 */
final class ProgressDialogCancelListener implements DialogInterface.OnCancelListener {
   final Audio122342 activity;

   ProgressDialogCancelListener(Audio122342 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      // Once the task is cleared, a later cancel finds null and does nothing.
      if (activity.infoTask != null) {
         activity.infoTask.cancel(true);
         activity.infoTask = null;
         activity.pendingItem = null;
         activity.removeDialog(3);
      }
   }
}
