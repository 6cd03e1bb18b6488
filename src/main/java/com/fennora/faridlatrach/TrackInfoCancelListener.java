/*
 * Clears Audio122635's showingTrackInfo flag when a dialog that uses it is cancelled, e.g. with
 * the back key.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio122635 player;

    TrackInfoCancelListener(Audio122635 audio) {
        this.player = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.player.showingTrackInfo = false;
    }
}
