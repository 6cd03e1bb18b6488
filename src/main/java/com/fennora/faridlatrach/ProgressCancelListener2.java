package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Audio123810: cancelling the "getting track info" dialog cancels the running lookup.
 */
final class ProgressCancelListener2 implements DialogInterface.OnCancelListener {

    final Audio123810 audio;

    ProgressCancelListener2(Audio123810 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Without a running lookup there is nothing to cancel.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio123810.clearPendingItem(audio);
            Audio123810.clearTrackInfoTask(audio);
            audio.removeDialog(3);
        }
    }
}
