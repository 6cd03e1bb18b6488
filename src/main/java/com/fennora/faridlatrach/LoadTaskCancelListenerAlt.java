/*
 * Cancel listener that stops Audio123699's metadata task, drops the pending track-info item and
 * task, and removes dialog 3.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class LoadTaskCancelListenerAlt implements DialogInterface.OnCancelListener {

    final Audio123699 activity;

    LoadTaskCancelListenerAlt(Audio123699 audio) {
        activity = audio;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // With no task running this does nothing, so a repeated cancel has no effect.
        if (activity.metadataTask != null) {
            activity.metadataTask.cancel(true);
            activity.trackInfoItem = null;
            activity.metadataTask = null;
            // removeDialog discards the saved dialog, so the next showDialog(3) builds it anew.
            activity.removeDialog(3);
        }
    }
}
