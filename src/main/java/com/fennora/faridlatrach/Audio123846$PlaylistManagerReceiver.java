/*
 * Applies the playlist manager's broadcasts to Audio123846. A loaded or expanded playlist is
 * fetched from the manager's static current-playlist slot and replaces the activity's playlist. It
 * then gets the user's stored repeat and shuffle modes, is synced into the audio service and is
 * shown in the list. A failed load starts an expansion, and expansion results or expansion errors
 * stop the progress indicator. Only the loaded branch also writes the playlist back through
 * savePlaylist.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123846$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio123846 activity;

    public Audio123846$PlaylistManagerReceiver(Audio123846 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean startPlaying = true;
        String action = intent.getAction();
        if("com.fennora.faridlatrach.Audio123846.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // By operator precedence this reads service == null || (service has a playlist && it
            // differs from ours). Playback is pushed only when a service is bound and either holds
            // no playlist or already holds this activity's playlist, which also keeps the
            // setPlaylist call below from running on a null service.
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
                startPlaying = false;
            }
            // Modes are read from preferences before the swap and applied to the loaded list, so
            // the user's last choice overrides whatever modes the stored playlist carried.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode shuffleMode = this.activity.getShuffleMode();
            Playlist loadedPlaylist = Audio123846_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity untouched.
            if(loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(shuffleMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateListView(this.activity.getListView());
                this.activity.updateModeIndicators();
                this.activity.savePlaylist();
                if (startPlaying) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.updateSeekBar();
                // A paused service restarts the blinking elapsed-time label.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
                    this.activity.startTimeBlink();
                }
            }
        }
        else if("com.fennora.faridlatrach.Audio123846.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A missing or stale saved playlist is rebuilt from the resource arrays; completion
            // arrives later as PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
        }
        else if("com.fennora.faridlatrach.Audio123846.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same start-playing rule as for PLAYLIST_LOADED.
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
                startPlaying = false;
            }

            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode shuffleMode = this.activity.getShuffleMode();
            Playlist loadedPlaylist = Audio123846_PlaylistManager.getCurrentPlaylist();
            if(loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(shuffleMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateListView(this.activity.getListView());
                this.activity.updateModeIndicators();
                if (startPlaying) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }

            // The progress indicator started by expandPlaylist is hidden even when no playlist
            // came back.
            this.activity.hideProgressIndicator();
        }
        else if(!"com.fennora.faridlatrach.Audio123846.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // PLAYLIST_SAVED is excluded above and needs no action; only ERROR is examined
            // further.
            if("com.fennora.faridlatrach.Audio123846.PlaylistManager.broadcast.ERROR".equals(action)) {
                String errorString = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
                if(errorString != null) {
                    // The status must be a PlaylistStatus constant name, or valueOf throws; only
                    // ERROR_EXPANDING stops the progress indicator.
                    PlaylistStatus status = PlaylistStatus.valueOf(errorString);
                    switch(status) {
                        case ERROR_EXPANDING: {
                            this.activity.hideProgressIndicator();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }

    }
}
