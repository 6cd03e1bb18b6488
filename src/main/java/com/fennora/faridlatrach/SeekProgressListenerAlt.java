/*
 * Seeks the playback service when the user drags the Audio123822 seek bar, and updates the
 * current-time label to match.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

/**
 * {@link Audio123822} version of {@link SeekProgressListener}.
 */
final class SeekProgressListenerAlt implements SeekBar.OnSeekBarChangeListener
{
   final Audio123822 owner;

    SeekProgressListenerAlt(Audio123822 activity)
    {
        owner = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Programmatic setProgress calls, such as those from the progress runnable, are ignored,
        // so they never trigger a seek.
        if (!fromUser) return;
        if (owner.audioService != null)
        {
            // The label follows the drag even when no playlist is playing; only the actual seek
            // requires one.
            if (owner.isPlaylistPlaying())
            {
                owner.audioService.seekTo(progress);
            }
            owner.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
