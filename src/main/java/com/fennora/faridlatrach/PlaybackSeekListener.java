/*
 * Handles seek bar moves. When the user drags and the audio service is bound, playback seeks only
 * while the activity plays its own playlist, and the time text follows the thumb either way.
 */
package com.fennora.faridlatrach;

import android.widget.SeekBar;

final class PlaybackSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
final Audio123708 activity;

PlaybackSeekListener(Audio123708 audio)
{
    activity = audio;
}

public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
{
    // flag is the fromUser argument, so progress set by code, such as the periodic updater, never
    // triggers a seek.
    if (flag && activity.audioService != null)
    {
        if (activity.isPlayingPlaylist())
            activity.audioService.seekTo(i);
        activity.setCurrentTimeText(Audio123708.formatTime(i));
    }
}

public final void onStartTrackingTouch(SeekBar seekbar)
{
}

public final void onStopTrackingTouch(SeekBar seekbar)
{
}
}
