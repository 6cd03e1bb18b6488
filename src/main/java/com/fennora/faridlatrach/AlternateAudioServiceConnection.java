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
        // The binder must be a ServiceBinder wrapping an AudioService; anything else throws
        // ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio123716.resetPlaybackView();

        // Check to see if we need to resume playback
        if (activity.audioService.getPlayerState() == PlayerState.Paused) {
            Audio123716.resumePlayback(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist svcPlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist is filled from ours and takes the current
            // playback mode.
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlaybackMode(Audio123716.getPlaybackMode());
            } else if (activity.playlist.isDifferentFrom(svcPlaylist)) {
                // The service has a different playlist than ours. Adopt
                // it.
                activity.playlist = svcPlaylist;
                activity.audioService.refresh();
                activity.audioService.setPlaybackMode(Audio123716.getPlaybackMode());
                Audio123716.getPlaybackMode();
                // The adapter is switched to the service playlist too, so the list shows what is
                // playing.
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(svcPlaylist);
                }
            }
            Audio123716.getPlaybackMode();
            // Sync and auto play need a playlist; the flag is not cleared here.
            if (activity.needsPlaylistSync) {
                // Sync the playlist and start playback
                Audio123716.syncPlaylist(activity);
                Audio123716.autoPlay(activity);
            }
        }
        // The UI is updated even when there is no playlist.
        Audio123716.updateUi(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its reference.
        activity.serviceBound = false;
    }
}
