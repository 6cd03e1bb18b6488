/*
 * Handles seek bar movement for Audio122636 and acts only on user touches while the audio service
 * is bound. Playback is moved to the new position only when the playlist is active, but the
 * elapsed-time text always follows the thumb.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio122636 player;

    PlayerSeekListener(Audio122636 audio) {
        this.player = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        if (fromTouch && this.player.audioService != null) {
            if (this.player.isPlaylistActive()) {
                this.player.audioService.seekTo(progress);
            }
            this.player.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
