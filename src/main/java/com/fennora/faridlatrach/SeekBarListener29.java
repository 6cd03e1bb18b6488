/*
 * Reacts to seek bar changes for the player activity. A change made by the user seeks the audio
 * service only while isPlayingHere() holds, and always updates the time label. Changes made from
 * code, and touch start or stop events, are ignored.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListener29 implements SeekBar.OnSeekBarChangeListener {

    final Audio123734 player;

    SeekBarListener29(Audio123734 audio) {
        this.player = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
        // Only changes made by the user are handled.
        if (fromUser && (player.audioService != null)) {
            // Seek to the actual position if here.
            if (player.isPlayingHere())
                player.audioService.seekTo(position);

            // The label follows the thumb even when no seek is made.
            player.setCurrentTimeText(TimeFormatter.format(position));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
