/*
 * Turns user drags on the seek bar into seeks for Audio123816. A seek happens only if the service
 * plays this activity's playlist, while the time text follows the thumb in both cases.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListenerB
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    SeekBarListenerB(Audio123816 audio123816)
    {
        audio = audio123816;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser)
    {
        // Only user changes with a bound service act; programmatic setProgress calls pass fromUser
        // false and do nothing.
        if (fromUser && audio.audioService != null)
        {
            if (audio.isPlayingCurrentPlaylist())
            {
                audio.audioService.seekTo(i);
            }
            audio.setCurrentTimeText(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio123816 audio;
}
