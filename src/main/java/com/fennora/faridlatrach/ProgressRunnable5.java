/*
 * Copies the audio service's position into the seek bar and the current-time text. It then posts
 * seekUpdater again 1000 ms later, only while the service is playing, so updates stop once
 * playback stops. Without a service or seek bar it does nothing.
 */
package com.fennora.faridlatrach;

final class ProgressRunnable5
    implements Runnable
{

    final Audio123731 audio;

    ProgressRunnable5(Audio123731 activity)
    {
        audio = activity;
    }

    @Override
    public final void run()
    {
        if(audio.audioService != null)
        {
            if(audio.seekBar != null)
            {
                int i = audio.audioService.getPosition();
                // -1 still goes to setProgress, but the text falls back to 0:00 rather than a
                // formatted time.
                if(i != -1)
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText(TimeFormatter.format(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText("0:00");
                }
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
            }
        }
    }
}
