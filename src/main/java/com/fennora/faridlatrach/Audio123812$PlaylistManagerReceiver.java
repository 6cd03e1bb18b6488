/*
 * Applies the playlist manager's results to the list activity. A loaded or expanded playlist is
 * taken from the manager's static current playlist, given the activity's stored shuffle and repeat
 * modes, shared with the audio service and shown in the list; after a load it is also saved back.
 * A failed load starts an expansion instead, and both an expansion result and an expansion error
 * hide the refresh spinner.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class Audio123812$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio123812 activity;
    
    Audio123812$PlaylistManagerReceiver(Audio123812 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.fennora.faridlatrach.Audio123812.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // playlistsWereEqual stays true when a service is held and either holds no playlist or
            // holds one matching the activity's current playlist; only then is the service forced
            // onto the replacement below.
            boolean playlistsWereEqual = true;
            if (activity.audioService == null) {
                playlistsWereEqual = false;
            } else {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                if (servicePlaylist != null && !servicePlaylist.matches(activity.playlist)) {
                    playlistsWereEqual = false;
                }
            }
            // Read the modes before the playlist is replaced, so they carry over.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist currentPlaylist = Audio123812_PlaylistManager.getCurrentPlaylist();
            // A null manager playlist leaves the activity's playlist, the list and the service
            // unchanged.
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIndicators();
                // savePlaylist puts this same playlist back into the manager's static slot and
                // starts a SAVE request.
                activity.savePlaylist();
                if (playlistsWereEqual) {
                    // playlistsWereEqual can only be true here if audioService was non-null when
                    // it was computed.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // A paused playback of this playlist restarts the progress ticker, since
                // updateSeekBar does not start it.
                if (activity.audioService != null && activity.isPlaylistPlaying()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    activity.startProgressTicker();
                }
            }
        }
        else if ("com.fennora.faridlatrach.Audio123812.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // A failed load falls back to expanding from the resource arrays; the spinner
            // expandPlaylist shows is hidden by the PLAYLIST_EXPANDED branch or an ERROR_EXPANDING
            // status below.
            activity.expandPlaylist();
        }
        else if ("com.fennora.faridlatrach.Audio123812.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean playlistsWereEqual = true;
            if (activity.audioService == null) {
                playlistsWereEqual = false;
            } else {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                if (servicePlaylist != null && !servicePlaylist.matches(activity.playlist)) {
                    playlistsWereEqual = false;
                }
            }

            // Read the modes before the playlist is replaced, so they carry over.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist currentPlaylist = Audio123812_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIndicators();
                // Unlike the load branch this one does not call savePlaylist, because
                // expandPlaylist already asks the manager to save after expanding.
                if (playlistsWereEqual) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs whether or not a playlist came back, so any expansion result clears the
            // spinner.
            activity.hideProgress();
        }
        else if ("com.fennora.faridlatrach.Audio123812.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.fennora.faridlatrach.Audio123812.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                // valueOf throws if STATUS names no PlaylistStatus constant; statuses other than
                // ERROR_EXPANDING are ignored.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus)
                {
                    case ERROR_EXPANDING:
                        {
                            activity.hideProgress();
                        }
                    break;
                        
                    default:
                        break;
                }                           
            }
        }
    }
    
}
