/*
 * Handles the binding to the audio playback service. On connect it stores the service, sets
 * serviceBound and refreshes the seek bar. It then matches up the activity's playlist with the
 * service's, runs any deferred start and refreshes the shuffle and repeat indicators. On
 * disconnect it clears only serviceBound and keeps the service reference.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt4 implements ServiceConnection {
    final Audio123729 activity;

    PlayerServiceConnectionAlt4(Audio123729 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        // Handle paused state
        if(activity.audioService.getState() == PlayerState.Paused) {
            if (activity.progressTicker != null) {
                activity.progressTicker.start();
            }
        }

        // Handle pending tasks after service connection
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An empty service adopts the activity's playlist. A service playlist that matches
            // replaces the activity's, and the adapter is switched to it.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio123729.defaultFlag);
            } else if (activity.playlist.matches(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio123729.defaultFlag);
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // A pending start runs only when the activity has a playlist. It plays index 0, then
            // clears needsSync so a later connect does not repeat it.
            if (activity.needsSync) {
                activity.playTrack(0);
                activity.needsSync = false;
            }
        }

        // The indicators are refreshed on every connect, even when the activity has no playlist.
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
