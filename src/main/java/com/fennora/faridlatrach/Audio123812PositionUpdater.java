package com.fennora.faridlatrach;

/**
 * Audio123812's play head updater: moves the seek bar and the time every second while playing.
 */
final class Audio123812PositionUpdater implements Runnable
{
    final Audio123812 audio;

    Audio123812PositionUpdater(Audio123812 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if (audio.audioService != null && audio.seekBar != null)
        {
            int position = audio.audioService.getPosition();
            // -1 (no position yet) shows as 0:00.
            if (position != -1)
            {
                audio.seekBar.setProgress(position);
                audio.setCurrentTime(TimeFormatter.format(position));
            }
            else
            {
                audio.seekBar.setProgress(0);
                audio.setCurrentTime("0:00");
            }
            if (audio.audioService.isPlaying())
            {
                audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
            }
        }
    }
}
