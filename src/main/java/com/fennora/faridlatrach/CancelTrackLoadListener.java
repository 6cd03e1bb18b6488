/*
 * When a dialog it is attached to is cancelled and a track-info task is pending, it cancels that
 * task with interruption, clears pendingItem and the task, and removes dialog 3.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {
    final Audio123716 audio;

    CancelTrackLoadListener(Audio123716 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.pendingItem = null;
            audio.trackInfoTask = null;
            audio.removeDialog(3);
        }
    }
}
