/*
 * Removes dialog 3 and shows unable_to_get_track_info as a long toast; pendingTask and pendingItem
 * keep their values.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorRunnable23
    implements Runnable {
    final Audio122637 audioActivity;
    
    TrackInfoErrorRunnable23(Audio122637 audioactivity) {
        audioActivity = audioactivity;
    }
    
    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        Toast.makeText(audioActivity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
