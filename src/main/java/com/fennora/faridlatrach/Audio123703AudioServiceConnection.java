package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio123703's connection to the playback service. On connect the service gets this screen's
 * playlist (or, when it already plays a copy of the same playlist, the screen adopts the service's
 * copy), a pending list sync plays the first track, and the mode indicators are refreshed.
 */
final class Audio123703AudioServiceConnection
    implements ServiceConnection {
    final Audio123703 activity;

    Audio123703AudioServiceConnection(Audio123703 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        // A service found paused blinks the current time.
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startTimeBlink();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio123703.enabled);
            } else if (activity.playlist.matches(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio123703.enabled);
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            if (activity.pendingSync) {
                activity.playTrack(0);
                activity.pendingSync = false;
            }
        }
        activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceConnected = false;
    }
}
