/*
 * Turns user drags on the seek bar into seeks on the audio service and updates the time label.
 * Progress set by code, such as setProgress calls, arrives with fromUser false and is ignored.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

    final class Audio122634SeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {

        final Audio122634 activity;

        Audio122634SeekListener(Audio122634 a) {
            super();
            activity = a;
        }

        @Override
        public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
            if (fromUser && activity.audioService != null) {
                // The label follows the drag even when isPlaybackActive is false; only the seek is
                // skipped.
                if (activity.isPlaybackActive()) {
                    activity.audioService.seekTo(progress);
                }
                activity.setCurrentTime(TimeFormatter.format(progress));
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekbar) {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekbar) {
        }
    }
