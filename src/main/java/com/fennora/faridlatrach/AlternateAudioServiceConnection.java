/*
 * Connects the activity to the playback service. On connection it stores the service and sets the
 * bound flag on the activity, refreshes the seek bar, and starts the progress ticker for a paused
 * player. It then reconciles the activity's playlist with the service's, starts any pending
 * first-track playback, and refreshes the shuffle and repeat icons. Disconnection only clears the
 * bound flag and leaves the service reference in place.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AlternateAudioServiceConnection implements ServiceConnection {
    final Audio123716 activity;

    AlternateAudioServiceConnection(Audio123716 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioService; any other binder
        // fails here with a ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        // A paused player makes the current time blink
        if (activity.audioService.getState() == PlayerState.Paused) {
            // The ticker may not exist yet, so it is started only when it has been set.
            if (activity.progressTicker != null) {
                activity.progressTicker.start();
            }
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist svcPlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist is seeded with ours; auto play then follows the
            // static hasStarted flag.
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio123716.hasStarted);
            } else if (activity.playlist.matches(svcPlaylist)) {
                // The service has its own copy of our playlist. Adopt
                // it.
                activity.playlist = svcPlaylist;
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio123716.hasStarted);
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(svcPlaylist);
                }
            }
            // Auto play needs a playlist; the flag is cleared once it has started.
            if (activity.needsPlaylistSync) {
                // Start playback
                activity.playTrack(0);
                activity.needsPlaylistSync = false;
            }
        }
        // The icons are refreshed on every connection, even when the activity has no playlist.
        activity.updateShuffleIcon(activity.getShuffleMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
