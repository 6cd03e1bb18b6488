package com.fennora.faridlatrach;

import android.widget.SeekBar;

/**
 * Listens to user interaction with the seek bar so playback can be
 * repositioned and the current time counter updated.
 */
final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener
{
   final Audio123821 owner;

    /**
     * Creates a progress listener bound to the owning activity.
     *
     * @param activity the instance whose playback should respond to seek changes
     */
    SeekProgressListener(Audio123821 activity)
    {
        owner = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // setProgress calls from the progress updater also reach this listener; ignoring them
        // keeps playback from being seeked to the position it just reported.
        if (!fromUser) return;

        if (owner.audioService != null)
        {
            // Seeking applies only while the shown playlist is the one playing, but the time label
            // follows the thumb either way.
            if (owner.isPlayingPlaylist())
            {
                owner.audioService.seekTo(progress);
            }
            owner.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
