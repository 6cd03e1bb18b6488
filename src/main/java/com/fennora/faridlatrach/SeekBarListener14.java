/*
 * Listens to Audio123851's seek bar and reacts only to user drags. The service seeks only while it
 * plays the activity's own playlist, but the time text follows the thumb either way. Touch start
 * and stop do nothing.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListener14
    implements SeekBar.OnSeekBarChangeListener
{

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Programmatic progress updates, and any drag made while no service is set, change
        // nothing.
        if(fromUser && activity.audioService != null)
        {
            if(activity.isPlayingOurPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    SeekBarListener14(Audio123851 audiolistactivity)
    {
        activity = audiolistactivity;
    }

    final Audio123851 activity;
}
