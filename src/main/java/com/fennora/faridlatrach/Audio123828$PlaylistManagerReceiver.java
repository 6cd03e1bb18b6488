/*
 * Applies playlist manager results to the owning Audio123828. On LOADED or EXPANDED it takes the
 * manager's current playlist, reapplies the stored repeat and shuffle modes, hands the playlist to
 * the audio service, and rebinds the list and indicators. LOADED also saves the playlist and
 * refreshes the seek bar, while EXPANDED hides the progress action. NOT_LOADED falls back to
 * expanding, and an ERROR whose status is ERROR_EXPANDING hides the progress action.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123828$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio123828 activity;

    public Audio123828$PlaylistManagerReceiver(Audio123828 activity)
	{
		super();
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
    	if ("com.fennora.faridlatrach.Audio123828.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // mustSync is decided from the activity's old playlist before it is replaced. It is
            // false when there is no service, or when the service holds a playlist that does not
            // match the old one. Example: a bound service with a null playlist gives true.
            boolean mustSync = true;
            if (activity.audioService == null || (activity.audioService.getPlaylist() != null &&
                    !activity.audioService.getPlaylist().matches(activity.playlist))) {
                mustSync = false;
            }
            // Modes are read from preferences so that the stored choices override whatever modes
            // the loaded playlist carries.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getShuffleMode();
            Playlist playlist = Audio123828_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
            	activity.playlist = playlist;
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist aligns the new playlist's current index and state with the
                // service before the list is rebound.
                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                activity.updateIndicators();
                // The loaded playlist is saved straight back through the manager.
                activity.savePlaylist();
                // When mustSync held, the service is given the new playlist and refreshed a second
                // time after syncServicePlaylist.
                if (mustSync) {
                	activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshSeekBar();
                // A paused service on this playlist restarts the time blink, which refreshSeekBar
                // does not do.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    activity.startTimeBlink();
                }
            }
    	} else if ("com.fennora.faridlatrach.Audio123828.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    		// With no loaded playlist, the activity asks the manager to build one from the
    		// resource arrays.
    		activity.expandPlaylist();
    	} else if ("com.fennora.faridlatrach.Audio123828.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same sync rule as the LOADED branch, evaluated against the playlist held before the
            // expansion result is applied.
            boolean mustSync = true;
            if (activity.audioService == null || (activity.audioService.getPlaylist() != null &&
                    !activity.audioService.getPlaylist().matches(activity.playlist))) {
                mustSync = false;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getShuffleMode();
            Playlist playlist = Audio123828_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
            	activity.playlist = playlist;
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                activity.updateIndicators();
                if (mustSync) {
                	activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
    		// The progress action is hidden even when the manager had no current playlist to
    		// apply.
    		activity.hideProgressAction();
    	} else if ("com.fennora.faridlatrach.Audio123828.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.fennora.faridlatrach.Audio123828.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String statusName = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws on a status name that is not a PlaylistStatus. Only
                // ERROR_EXPANDING leads to any action.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                case ERROR_EXPANDING:
            		activity.hideProgressAction();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
