/*
 * Clears Audio122635's showingTrackInfo flag whenever any button of a dialog that uses it is
 * clicked.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class TrackInfoCloseListener implements DialogInterface.OnClickListener {
    final Audio122635 player;

    TrackInfoCloseListener(Audio122635 audio) {
        this.player = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}
