package com.fennora.faridlatrach;

import android.widget.SeekBar;

/**
 * Audio123812's seek bar listener: a drag by the user seeks the service (when it plays this
 * playlist) and moves the time.
 */
final class Audio123812SeekListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio123812 audio;

    Audio123812SeekListener(Audio123812 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser && audio.audioService != null)
        {
            if (audio.isPlaylistPlaying())
            {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(TimeFormatter.format(progress));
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
