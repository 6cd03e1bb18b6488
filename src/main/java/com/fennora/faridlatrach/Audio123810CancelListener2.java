package com.fennora.faridlatrach;

import android.content.DialogInterface;

/**
 * Audio123810: cancelling the track info dialog drops it, as OK does.
 */
final class Audio123810CancelListener2 implements DialogInterface.OnCancelListener {

    final Audio123810 audio;

    Audio123810CancelListener2(Audio123810 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.removeDialog(2);
        audio.showingTrackInfo = false;
    }
}
