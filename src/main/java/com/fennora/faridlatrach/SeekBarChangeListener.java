/*
 * Handles seek-bar changes for Audio122637. Only user-made changes with a bound service act: they
 * seek only when isPlayingOurPlaylist is true, and they always update the current-time text.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class SeekBarChangeListener
    implements android.widget.SeekBar.OnSeekBarChangeListener {
    final Audio122637 audioActivity;
    
    SeekBarChangeListener(Audio122637 audioactivity) {
        audioActivity = audioactivity;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // The fromUser flag keeps programmatic setProgress calls from seeking or changing the time
        // text.
        if (flag && audioActivity.audioService != null) {
            if (audioActivity.isPlayingOurPlaylist())
            	audioActivity.audioService.seekTo(i);
            audioActivity.setCurrentTime(TimeFormatter.format(i));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {}
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {}
}
