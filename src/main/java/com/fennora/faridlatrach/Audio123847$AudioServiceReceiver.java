/*
 * Mirrors the audio player's broadcasts in the owning activity's controls: play or pause state,
 * seek bar, elapsed time, blinking time display, track title and list rows. Every broadcast is
 * ignored unless the activity reports that a playlist is playing. State changes update several
 * controls and then refresh the list adapter. Position, now-playing text and error broadcasts each
 * touch only the seek bar, the time or the title.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio123847$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * All UI access goes through this activity; its audioService, seekBar and statusText fields
     * may be null, so each is checked before use.
     */
    final Audio123847 activity;

    public Audio123847$AudioServiceReceiver(Audio123847 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String broadcast = intent.getAction();
        if (activity.isPlayingPlaylist()) {
            if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(broadcast)) {
                String state = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
                intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws if the state extra is missing or is not a PlayerState
                // constant name, so the sender must put an exact constant name.
                switch (PlayerState.valueOf(state)) {
                    // A track being prepared shows as playing and starts at 0:00 with the bar at
                    // zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        Audio123847.showPlayingState(activity, true);
                        Audio123847.stopTimeBlinking(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        break;
                    case Stopped:
                        Audio123847.resetSeekBar(activity);
                        Audio123847.showPlayingState(activity, false);
                        Audio123847.stopTimeBlinking(activity);
                        // Clears the title unless it already shows the no-track text.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        activity.updateSeekBar();
                        Audio123847.showPlayingState(activity, true);
                        Audio123847.stopTimeBlinking(activity);
                        break;
                    case Paused:
                        Audio123847.showPlayingState(activity, false);
                        // Paused is the only state that starts the time blinking; the other
                        // handled states stop it.
                        Audio123847.startTimeBlinking(activity);
                        break;
                    default:
                        break;
                }
                // Runs after every state change, including unhandled states, so list rows redraw.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(broadcast)) {
                if (activity.seekBar != null) {
                    // A missing position reads as 0, which resets the bar and shows the time for
                    // zero.
                    int position = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(Audio123847.formatTime(position));
                }
            } else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(broadcast)) {
                String nowPlaying = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
                // Non-empty text is blanked while the service is stopped and the title is not the
                // no-track text; for example, "X" arriving then with title "Y" sets the title to
                // "". Null or empty text shows the no-track text.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(nowPlaying);
            } else if (!"com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(broadcast)
                    && "com.fennora.faridlatrach.broadcast.ERROR".equals(broadcast)) {
                String statusDesc = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
                // Track-change broadcasts fall through with no effect; an error without a message
                // leaves the title as it was.
                if (statusDesc != null) {
                    activity.setTrackTitle(statusDesc);
                }
            }
        }
    }
}
