/*
 * Pushes the service's playback position into the seek bar and the elapsed-time text. While the
 * service is playing, it posts audio.progressRunnable on the seek bar again after 1000 ms. Nothing
 * happens without a bound service or a seek bar.
 */
package com.fennora.faridlatrach;

final class ProgressUpdateRunnable2
    implements Runnable
{

    ProgressUpdateRunnable2(Audio123814 audio123814)
    {
        audio = audio123814;
    }

    @Override
    public final void run()
    {
        if (audio.audioService != null)
        {
            if (audio.seekBar != null)
            {
                int i = audio.audioService.getPosition();
                // A position of -1 is not formatted: the bar still receives -1 but the text falls
                // back to 0:00.
                if (i != -1)
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText(TimeFormatter.format(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText("0:00");
                }
                // Rescheduling stops once the service is no longer playing, so the display then
                // stays at the last position.
                if (audio.audioService.isPlaying())
                {
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
                }
            }
        }
    }

    final Audio123814 audio;
}
