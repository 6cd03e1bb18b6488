/*
 * Installs playlists that Audio123852_PlaylistManager produces, in response to its load, save,
 * expand and error broadcasts. Load and expand run the same sequence: copy the stored repeat and
 * shuffle modes onto the new playlist, hand it to the service, rebind the list and refresh the
 * mode icons. A load also saves the playlist back and restarts the time ticker for a paused track,
 * and an expand ends the refresh spinner. The new playlist is read from a static on the manager
 * rather than from the intent, so that static has to be set for a broadcast to take effect.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123852$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Owning activity, fixed at construction.
     */
    final Audio123852               activity;

    public Audio123852$PlaylistManagerReceiver(final Audio123852 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        Playlist newPlaylist;

        if ("com.fennora.faridlatrach.Audio123852.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist is replaced: true when the service is bound and either
            // has no playlist or holds the one the activity showed until now. The service is then
            // switched to the new list only if it was not on some other playlist.
            boolean serviceInitialized = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                     activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();
            // A null result leaves the activity's playlist and its UI unchanged.
            newPlaylist = Audio123852_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                // syncServicePlaylist already passes the playlist to a bound service when the
                // lists match; the call below repeats setPlaylist and refresh under the looser
                // serviceInitialized test.
                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                activity.updateModeIndicators();
                // A freshly loaded playlist is written straight back through the manager's SAVE
                // action.
                activity.savePlaylist();

                if (serviceInitialized) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.refreshSeekBar();

                // refreshSeekBar leaves the ticker alone, so a paused track gets the ticker
                // restarted here after the rebind.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() &&
                        activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                    }
                }
            }
        } else if ("com.fennora.faridlatrach.Audio123852.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When the manager reports no load, the playlist is rebuilt from the resource arrays
            // by expandPlaylist.
            activity.expandPlaylist();
        } else if ("com.fennora.faridlatrach.Audio123852.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            // The activity does not need to do anything as a result of the save

        } else if ("com.fennora.faridlatrach.Audio123852.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean serviceInitialized = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                     activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();
            newPlaylist = Audio123852_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                activity.updateModeIndicators();

                if (serviceInitialized) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Runs whether or not a playlist arrived, so the spinner started by expandPlaylist
            // always ends.
            activity.hideRefreshProgress();
        } else if ("com.fennora.faridlatrach.Audio123852.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusStr = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");

            if (statusStr != null) {
                // valueOf throws IllegalArgumentException for a name that PlaylistStatus does not
                // declare.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);

                switch (status) {
                // Only a failed expansion needs handling: it ends the refresh spinner.
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }
}
