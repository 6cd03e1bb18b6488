package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio122632's connection to the AudioService: keeps the bound service, shares one playlist with it and
 * brings the controls up to date.
 */
final class AudioConnection3 implements ServiceConnection {
    final Audio122632 activity;

    AudioConnection3(Audio122632 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        // The current time blinks while the player is paused.
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startTicker();
        }

        if (activity.playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();

            // A service without tracks takes this playlist; one that holds the same playlist keeps
            // its copy, which the list then shows.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio122632.autoStartEnabled);
            }
            else if (activity.playlist.matches(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio122632.autoStartEnabled);

                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            if (activity.pendingResume) {
                activity.playTrack(0);
                activity.pendingResume = false;
            }
        }

        activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
