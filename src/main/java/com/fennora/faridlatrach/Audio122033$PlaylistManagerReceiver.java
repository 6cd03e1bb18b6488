/*
 * Handles Audio122033_PlaylistManager broadcasts. A loaded or expanded playlist replaces the
 * activity's playlist, keeps the saved repeat and shuffle modes, is aligned with the service
 * through syncServicePlaylist, and is redrawn. A failed load falls back to expanding from the
 * resource arrays. Only the loaded path saves again and restarts the ticker for a paused player.
 * Only the expanded path, and an ERROR with status ERROR_EXPANDING, hide the refresh spinner.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists that Audio122033_PlaylistManager reports as loaded or expanded, reading each
 * one back through its static getCurrentPlaylist().
 */
public class Audio122033$PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * The activity whose playlist, service reference and views are updated; it is set once in the
     * constructor.
     */
    final Audio122033 activity;

    public Audio122033$PlaylistManagerReceiver(Audio122033 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.fennora.faridlatrach.Audio122033.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before activity.playlist is replaced. It holds when the service has no
            // playlist or holds one matching the old activity playlist, and only then are
            // setPlaylist and refresh called below.
            boolean syncPlayer =
                    (activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                    (activity.audioService.getPlaylist().matches(activity.playlist)));
            // The modes are read from the saved preferences before the swap and set on the new
            // playlist, so a loaded file does not override the user's shuffle and repeat choice.
            RepeatMode repeatMode =
                    activity.getRepeatMode();
            PlaylistMode shuffleMode =
                activity.getPlaylistMode();
            Playlist expandedPlaylist =
                Audio122033_PlaylistManager.getCurrentPlaylist();
            // A null current playlist skips the whole update and leaves the activity's playlist
            // untouched.
            if (expandedPlaylist != null)
            {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                // Alignment runs first, so the service's current track and player state are
                // carried into the new playlist before it is redrawn and saved.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshTrackList(activity.getListView());
                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                // Saves the playlist back through the manager under PLAYLIST_FILENAME.
                activity.savePlaylist();
                // Important: Sync and refresh.
                if (syncPlayer)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();                                
                }
                activity.updateSeekBar();
                // With the service paused on this playlist the ticker is started, as the Paused
                // branch of the service receiver does.
                if ((activity.audioService != null) && (activity.isPlayingPlaylist()))
                {
                    if (activity.audioService.getState() == PlayerState.Paused) 
                    {
                        if (activity.progressTicker != null)
                        {
                            activity.progressTicker.start();
                        }
                    }
                }
            }
        }
        else if ("com.fennora.faridlatrach.Audio122033.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No saved playlist could be loaded, so expandPlaylist builds one and asks the manager
            // to expand it from the resource arrays, showing the spinner.
            activity.expandPlaylist();
        }
        else if ("com.fennora.faridlatrach.Audio122033.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same steps as PLAYLIST_LOADED, except there is no save here, no seek bar update and
            // no ticker restart. expandPlaylist already asked for SAVE_AFTER_EXPANDING.
            boolean syncPlayer =
                (activity.audioService != null) &&
                ((activity.audioService.getPlaylist() == null) ||
                (activity.audioService.getPlaylist().matches(activity.playlist)));
            RepeatMode repeatMode =
                    activity.getRepeatMode();
            PlaylistMode shuffleMode =
                    activity.getPlaylistMode();
            Playlist expandedPlaylist =
                    Audio122033_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null)
            {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshTrackList(activity.getListView());
                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                // Important: Sync and refresh.
                if (syncPlayer)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                
            }
            // The spinner is hidden even when no playlist came back, so it never stays on after an
            // expand ends.
            activity.hideRefreshSpinner();
        }
        else if ("com.fennora.faridlatrach.Audio122033.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // Nothing to do.
        }
        else if ("com.fennora.faridlatrach.Audio122033.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status =
                intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                // valueOf throws for a status string that is not a PlaylistStatus constant; a
                // missing status is skipped above.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus)
                {
                    // Only ERROR_EXPANDING hides the spinner; every other status changes nothing.
                    case ERROR_EXPANDING:
                        activity.hideRefreshSpinner();
                        break;
                    default:
                        break;
                }                
            }
        }
    }
}
