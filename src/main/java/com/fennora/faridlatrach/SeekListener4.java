/*
 * Acts only on drags made by the user (flag true) while an audio service exists. It seeks the
 * service when isPlayingHere holds, and in either case shows the dragged position as time text.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekListener4
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    final Audio123731 audio;

    SeekListener4(Audio123731 activity)
    {
        audio = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // setProgress calls from code pass flag false, so the periodic updater never causes a seek
        // here.
        if(flag && audio.audioService != null)
        {
            if(audio.isPlayingHere())
                audio.audioService.seekTo(i);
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
}
