package com.fennora.faridlatrach;

import android.widget.Toast;

/**
 * Runnable for track info retrieval errors.
 * Removes the loading dialog and shows a toast notification to the user.
 */
final class TrackInfoErrorRunnable8 implements Runnable {
    final Audio123832 audio;

    TrackInfoErrorRunnable8(Audio123832 activity) {
        this.audio = activity;
    }

    @Override
    public final void run() {
        // Only dialog 3 is removed. This path does not show dialog 2 and leaves showingTrackInfo
        // as it was.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
