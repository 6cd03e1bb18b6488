/*
 * On dialog cancel, this stops a running metadataTask with interruption allowed. It clears
 * trackInfoItem and metadataTask and removes dialog 3. With no task set it does nothing, so dialog
 * 3 stays.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener
    implements DialogInterface.OnCancelListener {
    final Audio122636 audioActivity;
    
    CancelTaskOnCancelListener(Audio122636 audioactivity) {
        audioActivity = audioactivity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (audioActivity.metadataTask != null) {
            audioActivity.metadataTask.cancel(true);
            audioActivity.trackInfoItem = null;
            audioActivity.metadataTask = null;
            audioActivity.removeDialog(3);
        }
    }
}
