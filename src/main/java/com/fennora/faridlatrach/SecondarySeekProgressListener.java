/*
 * Turns user drags on the seek bar into seeks for the secondary activity.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SecondarySeekProgressListener implements SeekBar.OnSeekBarChangeListener {
 

    SecondarySeekProgressListener(Audio123853 audio_fs) {
        this.audio = audio_fs;     
    }
    

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls, such as those from the progress updater, arrive with
        // fromUser false and are ignored. The service seeks only when it plays this activity's
        // playlist, but the label follows the thumb either way.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingThisPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setTimeCurrent(Audio123853.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {

    }
    

          private final Audio123853 audio;

}
