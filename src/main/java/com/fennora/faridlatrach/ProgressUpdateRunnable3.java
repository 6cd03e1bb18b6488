package com.fennora.faridlatrach;

/**
 * Polls the {@link AudioService} for the current playback position and
 * updates the seek bar and time display. Re-posts itself with a 1-second
 * delay while playback is active.
 */
final class ProgressUpdateRunnable3 implements Runnable
{
    /** The host activity instance owning this runnable. */
    final Audio123821 owner;

    /**
     * Creates a progress-update runnable bound to the given activity.
     *
     * @param activity the owning {@link Audio123821} instance
     */
    ProgressUpdateRunnable3(Audio123821 activity)
    {
        owner = activity;
    }

    @Override
    public final void run()
    {
        // Returning skips the re-post, so updates stop until progressUpdater is posted again.
        if (owner.audioService == null)
            return;      // Service disconnected

        // Without a seek bar there is nothing to post the next update on, so this also ends the
        // loop.
        if (owner.seekBar == null)
        {
            // No seek bar: bail
            return;
        }

        int curPosition = owner.audioService.getPosition();
        // -1 means the service has no position. The bar still receives -1, which SeekBar clamps to
        // 0, and the label shows "0:00".
        if (curPosition != -1)
        {
            owner.seekBar.setProgress(curPosition);
            owner.setTimeCurrent(TimeFormatter.format(curPosition));
        }
        else
        {
            // Position not available
            owner.seekBar.setProgress(curPosition);
            owner.setTimeCurrent("0:00");
        }

        // Keep updating while playing
        if (owner.audioService.isPlaying())
        {
            // Re-posted every 1000 ms only while playing; pausing or stopping ends the loop after
            // one last update.
            owner.seekBar.postDelayed(owner.progressUpdater, 1000L);
        }
    }
}
