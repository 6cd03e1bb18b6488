/*
 * Turns user drags on the seek bar into seeks for the main activity.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekProgressListener2 implements SeekBar.OnSeekBarChangeListener {


    SeekProgressListener2(Audio123852 audio_fs) {
        this.audio = audio_fs;     
    }
    

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes act, since setProgress from the progress updater reports fromUser
        // false. Seeking happens only while the service plays this playlist, yet the time label
        // tracks the thumb regardless.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingThisPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {

    }
    

          private final Audio123852 audio;

}
