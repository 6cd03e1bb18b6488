/*
 * Polls the playback service for the current position and pushes it to the seek bar and time label
 * of an Audio123822 activity. The runnable re-posts itself every second while the service is
 * playing.
 */
package com.fennora.faridlatrach;

/**
 * {@link Audio123822} version of {@link ProgressUpdateRunnable3}.
 */
final class ProgressUpdateRunnableAlt implements Runnable
{
    final Audio123822 owner;

    ProgressUpdateRunnableAlt(Audio123822 activity)
    {
        owner = activity;
    }

    @Override
    public final void run()
    {
        if (owner.audioService == null)
            return;

        if (owner.seekBar == null)
        {
            return;
        }

        int curPosition = owner.audioService.getPosition();
        // A position of -1 means none is available. The bar is still given -1, and the label shows
        // 0:00.
        if (curPosition != -1)
        {
            owner.seekBar.setProgress(curPosition);
            owner.setCurrentTime(TimeFormatter.format(curPosition));
        }
        else
        {
            owner.seekBar.setProgress(curPosition);
            owner.setCurrentTime("0:00");
        }

        // Once playback stops or pauses, the runnable is no longer re-posted, so updates end until
        // it is posted again.
        if (owner.audioService.isPlaying())
        {
            owner.seekBar.postDelayed(owner.progressRunnable, 1000L);
        }
    }
}
