/*
 * Applies playlist manager broadcasts to the activity. LOADED and EXPANDED take the playlist
 * handed over through the manager's static getCurrentPlaylist, sync it to the service and redraw
 * the list. NOT_LOADED falls back to expansion, and an ERROR with status ERROR_EXPANDING hides the
 * spinner. SAVED has no effect.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity. A loaded or expanded playlist takes the stored
 * repeat and shuffle modes before it is synced to the service and shown.
 */
public class Audio123699$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, service and views every branch updates.
     */
    final Audio123699 audio;

    public Audio123699$PlaylistManagerReceiver(Audio123699 audio) 
    {
        super();
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        // Set to false by a branch when the service must not receive the new playlist.
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.fennora.faridlatrach.Audio123699.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) 
        {
            // && binds tighter than ||. The update is skipped when there is no service, or when
            // the service holds a different playlist; a service with no playlist is still updated.
            if (this.audio.audioService == null || this.audio.audioService.getPlaylist() != null
                    && !this.audio.audioService.getPlaylist().isSameAs(this.audio.playlist)) 
            {
                updateService = false;
            }

            // The modes are read before the playlist is swapped, and they override whatever modes
            // the new playlist carried.
            RepeatMode repeatMode = this.audio.getRepeatMode();
            PlaylistMode playlistMode = this.audio.getPlaylistMode();
            // A null result leaves the current playlist, list and service untouched.
            Playlist newPlaylist = Audio123699_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) 
            {
                this.audio.playlist = newPlaylist;
                this.audio.playlist.setRepeatMode(repeatMode);
                this.audio.playlist.setPlaylistMode(playlistMode);
                // playlist was already replaced, so syncServicePlaylist compares the service's
                // playlist with the new one and returns unchanged when they differ.
                this.audio.syncServicePlaylist(this.audio.playlist);
                this.audio.refreshList(this.audio.getListView());
                this.audio.updateModeIndicators();
                // Only LOADED saves here; the EXPAND request already asks the manager to save
                // after expanding.
                this.audio.savePlaylist();

                if (updateService) 
                {
                    // updateService is true only when audioService is non-null.
                    this.audio.audioService.setPlaylist(this.audio.playlist);
                    this.audio.audioService.refresh();
                }

                this.audio.updateSeekBar();

                // updateSeekBar schedules updates only while playing, so a paused track restarts
                // the time blinking here.
                if (this.audio.audioService != null && this.audio.isPlayingPlaylist()
                        && this.audio.audioService.getState() == PlayerState.Paused) 
                {
                    this.audio.startTimeBlinking();
                }
            }
        } 
        else if ("com.fennora.faridlatrach.Audio123699.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) 
        {
            // No saved playlist could be loaded, so it is rebuilt from resources.
            this.audio.expandPlaylist();
        } 
        else if ("com.fennora.faridlatrach.Audio123699.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) 
        {
            if (this.audio.audioService == null || this.audio.audioService.getPlaylist() != null
                    && !this.audio.audioService.getPlaylist().isSameAs(this.audio.playlist)) 
            {
                updateService = false;
            }

            RepeatMode repeatMode = this.audio.getRepeatMode();
            PlaylistMode playlistMode = this.audio.getPlaylistMode();
            Playlist newPlaylist = Audio123699_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) 
            {
                this.audio.playlist = newPlaylist;
                this.audio.playlist.setRepeatMode(repeatMode);
                this.audio.playlist.setPlaylistMode(playlistMode);
                this.audio.syncServicePlaylist(this.audio.playlist);
                this.audio.refreshList(this.audio.getListView());
                this.audio.updateModeIndicators();

                if (updateService) 
                {
                    this.audio.audioService.setPlaylist(this.audio.playlist);
                    this.audio.audioService.refresh();
                }
            }

            // The spinner is hidden even when no playlist was handed over.
            this.audio.hideProgress();
        } 
        else if (!"com.fennora.faridlatrach.Audio123699.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.fennora.faridlatrach.Audio123699.PlaylistManager.broadcast.ERROR".equals(action)) 
        {
            String statusString = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
            if (statusString != null) 
            {
                // valueOf throws on a status name that PlaylistStatus lacks; only ERROR_EXPANDING
                // leads to any action.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);

                switch (playlistStatus) 
                {
                    case ERROR_EXPANDING:
                        this.audio.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
