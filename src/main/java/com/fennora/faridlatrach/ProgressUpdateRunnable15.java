/*
 * Sets the seek bar and the current-time text from the service position in milliseconds, then
 * posts seekUpdater again after 1000 ms while the service reports playing. With no service or seek
 * bar it does nothing.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateRunnable15
    implements Runnable
{

    ProgressUpdateRunnable15(Audio123854 audio2)
    {
        audio = audio2;
    }

    public final void run()
    {
        if(audio.audioService != null)
        {
            if(audio.seekBar != null)
            {
                int msec = audio.audioService.getPosition();
                if(msec != -1)
                {
                    audio.seekBar.setProgress(msec);
                    audio.setTimeCurrent(Audio123854.formatTime(msec));
                } else
                {
                    // A position of -1 is still passed to setProgress, while the label shows 0:00
                    // instead of a formatted time.
                    audio.seekBar.setProgress(msec);
                    audio.setTimeCurrent("0:00");
                }
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
            }
        }
    }

    final Audio123854 audio;
}
