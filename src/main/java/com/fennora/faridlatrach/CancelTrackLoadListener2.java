/*
 * When a dialog it is attached to is cancelled and a track-info task is pending, it cancels that
 * task with interruption, clears pendingTrack and the task, and removes dialog 3.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTrackLoadListener2 implements DialogInterface.OnCancelListener {
    final Audio123717 audio;

    CancelTrackLoadListener2(Audio123717 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.pendingTrack = null;
            audio.trackInfoTask = null;
            audio.removeDialog(3);
        }
    }
}
