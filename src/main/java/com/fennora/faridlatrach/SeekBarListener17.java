/*
 * Seeks the playback service as the user drags the seek bar and keeps the current-time text in
 * step with the thumb.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListener17
    implements android.widget.SeekBar.OnSeekBarChangeListener {

    SeekBarListener17(Audio122341 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code, such as setProgress in the progress updater, arrives with fromUser
        // false and is ignored.
        if (fromUser && activity.audioService != null) {
            if (activity.isCurrentPlaylistActive())
                activity.audioService.seekTo(progress);
            // The time text follows the thumb even when the current playlist is not active and no
            // seek happens.
            activity.setCurrentTimeText(Audio122341.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    final Audio122341 activity;
}
