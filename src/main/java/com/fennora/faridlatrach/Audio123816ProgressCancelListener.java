package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Audio123816: cancelling the "getting track info" dialog cancels the running lookup.
 */
final class Audio123816ProgressCancelListener implements DialogInterface.OnCancelListener {

    final Audio123816 audio;

    Audio123816ProgressCancelListener(Audio123816 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Without a running lookup there is nothing to cancel.
        if (audio.metadataTask != null) {
            audio.metadataTask.cancel(true);
            audio.trackInfoItem = null;
            audio.metadataTask = null;
            audio.removeDialog(3);
        }
    }
}
