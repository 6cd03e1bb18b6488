/*
 * Handles seek bar drags on the Audio123838 screen. A user drag seeks the player when it is
 * playing this screen's playlist and updates the current-time text either way.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SecondarySeekBarListener
implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final Audio123838 activity;
    
    SecondarySeekBarListener(Audio123838 audio)
    {
        activity = audio;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Progress set from code, not by the user, is ignored here, so updating the bar never
        // triggers a seek.
        if(fromUser && activity.audioService != null)
        {
            // Outside the screen's own playlist, only the time label follows the thumb.
            if(activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormatter.format(progress));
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
