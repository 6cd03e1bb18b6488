/*
 * Turns user drags on the seek bar into seeks and time-label updates; programmatic progress
 * changes and touch start or stop are ignored.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListener9 implements android.widget.SeekBar.OnSeekBarChangeListener {

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean isFromUser) {
        if (isFromUser && audio.audioService != null) {
            // The label follows the drag even when nothing is playing, but the service seeks only
            // while the playlist is playing.
            if (audio.isPlaylistPlaying()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {}

    final Audio123842 audio;

    SeekBarListener9(final Audio123842 audio)
    {
        super();
        this.audio = audio;
    }
}
