/*
 * Reacts only to user changes while a service is set. The service seeks to the new position only
 * if this activity's playlist is playing, but the time label follows the thumb either way; touch
 * start and stop are ignored.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListener15
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    SeekBarListener15(Audio123854 audio2)
    {
        audio = audio2;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(fromUser && audio.audioService != null)
        {
            if(audio.isPlayingThisPlaylist())
                audio.audioService.seekTo(progress);
            audio.setTimeCurrent(Audio123854.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio123854 audio;
}
