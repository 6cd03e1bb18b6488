package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarListener5
    implements SeekBar.OnSeekBarChangeListener {

    final Audio123831 activity;

    SeekBarListener5 (final Audio123831 activity) {

        this.activity = activity;

    } /* SeekBarListener5 */


    @Override
    public void onProgressChanged (final SeekBar seekBar,
                                   final int progress,
                                   final boolean fromUser) {

        // Only user drags act. setProgress calls from the progress updater also arrive here, with
        // fromUser false, and are ignored.
        if (fromUser && (activity.audioService != null)) {
            // Seeking applies only while the playlist is playing. The time label follows the thumb
            // either way.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo (progress);
            }
            activity.setCurrentTime (TimeFormatter.format (progress));
        }


    } /* onProgressChanged */


    /**
     * Called when the user starts tracking touches.
     *
     * @param seekBar The seek bar.
     */
    @Override
    public void onStartTrackingTouch (final SeekBar seekBar) {
    }


    /**
     * Called when the user stops tracking touches.
     *
     * @param seekBar The seek bar.
     */
    @Override
    public void onStopTrackingTouch (final SeekBar seekBar) {
    }


} /* class SeekBarListener5 */
