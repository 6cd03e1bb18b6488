/*
 * Reacts to the playlist manager's broadcasts for the owning activity. A loaded or expanded
 * playlist replaces the activity's playlist and takes the stored repeat and shuffle modes. It is
 * then shown in the list and indicators, and is handed to the audio service when the service had
 * no playlist or one matching the old activity playlist. A failed load starts an expansion, and
 * the end of an expansion or an expansion error hides the refresh spinner.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123697$PlaylistManagerReceiver extends BroadcastReceiver
 {
    final Audio123697 activity;

    public Audio123697$PlaylistManagerReceiver(Audio123697 audio123697) {
        super();
        this.activity = audio123697;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        RepeatMode repeatMode;
        PlaylistMode playlistMode;
        Playlist loadedPlaylist;
        String status;
        if("com.fennora.faridlatrach.Audio123697.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced, so the match is against the old
            // playlist; a service playing some other playlist keeps its own.
            boolean applied = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            // The modes are read from preferences before the swap and then set on the loaded
            // playlist, so the modes stored in the loaded file do not override the current choice.
            repeatMode = this.activity.getRepeatMode();
            playlistMode = this.activity.getPlaylistMode();
            loadedPlaylist = Audio123697_PlaylistManager.getCurrentPlaylist();
            if(loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Audio123697.applyPlaylist(this.activity, this.activity.playlist);
                Audio123697.refreshListAdapter(this.activity, this.activity.getListView());
                Audio123697.refreshIndicators(this.activity);
                // Only the LOADED path saves here; the request sent by expandPlaylist already asks
                // the manager to save after expanding.
                this.activity.savePlaylist();
                if(applied) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

                this.activity.updateSeekBar();
                // After the refresh, a paused track starts the ticker again.
                if(this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
                    Audio123697.startTicker(this.activity);
                }
            }
        } else if("com.fennora.faridlatrach.Audio123697.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved playlist could be loaded, a fresh expansion from the track resource
            // arrays is requested.
            this.activity.expandPlaylist();
        } else if("com.fennora.faridlatrach.Audio123697.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean applied1 = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            repeatMode = this.activity.getRepeatMode();
            playlistMode = this.activity.getPlaylistMode();
            loadedPlaylist = Audio123697_PlaylistManager.getCurrentPlaylist();
            if(loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Audio123697.applyPlaylist(this.activity, this.activity.playlist);
                Audio123697.refreshListAdapter(this.activity, this.activity.getListView());
                Audio123697.refreshIndicators(this.activity);
                if(applied1) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }

            // Hidden whether or not a playlist came back, so the spinner does not outlive the
            // expansion broadcast.
            this.activity.hideRefreshProgress();
        } else if(!"com.fennora.faridlatrach.Audio123697.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.fennora.faridlatrach.Audio123697.PlaylistManager.broadcast.ERROR".equals(action)) {
            status = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
            if(status != null) {
                // STATUS must name a PlaylistStatus constant, since valueOf throws otherwise.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch(playlistStatus) {
                case ERROR_EXPANDING:
                    this.activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }

    }
}
