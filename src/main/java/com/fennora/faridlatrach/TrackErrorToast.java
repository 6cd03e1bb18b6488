/*
 * Closes Audio122635's dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackErrorToast implements Runnable {
    final Audio122635 player;

    TrackErrorToast(Audio122635 audio) {
        this.player = audio;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, (int) R.string.unable_to_get_track_info, 1).show();
    }
}
