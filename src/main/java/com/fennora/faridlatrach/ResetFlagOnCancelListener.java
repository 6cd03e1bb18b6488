/*
 * Clears Audio122636's showingTrackInfo when the dialog it listens to is cancelled, so the
 * activity stops treating track info as shown.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener
    implements DialogInterface.OnCancelListener {
    final Audio122636 audioActivity;

    ResetFlagOnCancelListener(Audio122636 audioactivity) {
        audioActivity = audioactivity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        audioActivity.showingTrackInfo = false;
    }
}
