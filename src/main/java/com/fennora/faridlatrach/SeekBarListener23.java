package com.fennora.faridlatrach;

import android.widget.SeekBar;

/**
 * Seeks the player of Audio123714 when the user moves the seek bar.
 */
final class SeekBarListener23 implements SeekBar.OnSeekBarChangeListener {
    final Audio123714 audio;

    SeekBarListener23(final Audio123714 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar,
                                        final int position,
                                        final boolean fromUser)
    {
        // If the user actually changed the seek bar...
        if (fromUser && audio.audioService != null) {
            // Progress changes made in code, where fromUser is false, never seek. The position
            // text follows the bar even when the track is not seekable.
            if (audio.isSeekable()) {
                audio.audioService.seekTo(position);
            }

            // Set the text position.
            audio.setPositionText(TimeFormatter.format(position));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar)
    {
    }
}
