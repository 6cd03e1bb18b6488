/*
 * Handles drags on the playback seek bar: a user change seeks the player service, but only while a
 * playlist is playing, and always updates the time label to the new position.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class ProgressSeekListener5 implements SeekBar.OnSeekBarChangeListener
{   
    final Audio123846 activity;
    
    ProgressSeekListener5(Audio123846 a)
    {
        activity = a;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Calls from setProgress carry fromUser false, so the progress updater's own updates never
        // cause a seek.
        if (!fromUser || activity.audioService == null)
            return;
        
        if (activity.isPlayingPlaylist())
        {
            activity.audioService.seekTo(progress);
        }
        // The label follows the thumb even when no playlist is playing, so it can show a position
        // the player never seeked to.
        activity.setTimeCurrent(TimeFormatter.format(progress));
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
