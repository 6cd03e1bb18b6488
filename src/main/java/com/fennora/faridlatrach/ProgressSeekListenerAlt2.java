/*
 * Reacts to user drags on the seek bar: while a playlist plays it seeks the player service to the
 * chosen position, and in every case it shows that position in the time label.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt2 implements SeekBar.OnSeekBarChangeListener
{   
    final Audio123847 activity;
    
    ProgressSeekListenerAlt2(Audio123847 a)
    {
        activity = a;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Progress set from code has fromUser false and is ignored, so periodic updates do not
        // feed back into seeks.
        if (!fromUser || activity.audioService == null)
            return;
        
        if (activity.isPlayingPlaylist())
        {
            activity.audioService.seekTo(progress);
        }
        // The label updates without a seek when no playlist is playing.
        activity.setTimeCurrent(Audio123847.formatTime(progress));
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
