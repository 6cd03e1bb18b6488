package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio122633's connection to the AudioService: keeps the bound service, shares one playlist with it and
 * brings the controls up to date.
 */
final class Audio122633AudioServiceConnection implements ServiceConnection {
    final Audio122633 activity;

    Audio122633AudioServiceConnection(Audio122633 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();

        // The current time blinks while the player is paused.
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio122633.startTimeBlink(activity);
        }

        if (activity.playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();

            // A service without tracks takes this playlist; one that holds the same playlist keeps
            // its copy, which the list then shows.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio122633.enabled);
            }
            else if (activity.playlist.matches(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio122633.enabled);

                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            if (activity.pendingAutoPlay) {
                Audio122633.playFirstTrack(activity);
                Audio122633.clearPendingAutoPlay(activity);
            }
        }

        Audio122633.updateModeIndicators(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceConnected = false;
    }
}
