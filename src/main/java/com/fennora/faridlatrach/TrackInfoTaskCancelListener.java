/*
 * When a dialog that uses it is cancelled, it cancels Audio122635's info task with interruption
 * allowed, clears the task and pending item, and removes dialog 3.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class TrackInfoTaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio122635 player;

    TrackInfoTaskCancelListener(Audio122635 audio) {
        this.player = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task set, it returns without clearing pendingItem or removing dialog 3.
        if (this.player.infoTask != null) {
            this.player.infoTask.cancel(true);
        } else {
            return;
        }
        this.player.pendingItem = null;
        this.player.infoTask = null;
        this.player.removeDialog(3);
    }
}
