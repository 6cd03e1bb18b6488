/*
 * Turns replies from Audio123703_PlaylistManager into updates to the activity's playlist. A
 * successful load or expand installs the manager's current playlist in the activity and re-applies
 * the shuffle and repeat modes stored in preferences. It then hands the new playlist to the audio
 * service and refreshes the list and mode indicators. A failed load starts an expand instead, and
 * an expand error only hides the refresh spinner. The activity registers this receiver in onStart
 * and unregisters it in onStop.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123703$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio123703 activity;

    public Audio123703$PlaylistManagerReceiver(Audio123703 audio123703)
    {
        super();
        activity = audio123703;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.fennora.faridlatrach.Audio123703.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before activity.playlist is replaced, since it compares the service
            // with the old playlist. It is true when the service has no playlist or its playlist
            // matches the activity's.
            boolean wasPlayingPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            // The modes come from preferences rather than from the loaded playlist, so the user's
            // latest choices override whatever was saved with it.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();
            Playlist gotPlaylist = Audio123703_PlaylistManager.getCurrentPlaylist();

            if (gotPlaylist != null) {
                activity.playlist = gotPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIndicators();
                // After a load the playlist is saved straight back through the manager. After an
                // expand this step is skipped.
                activity.savePlaylist();
                // setPlaylist is repeated here because syncServicePlaylist returns early, without
                // handing the playlist over, when the service playlist does not match the new one.
                if (wasPlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();

                // A service that is paused on this playlist gets the blinking time display back
                // after the reload.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    activity.startTimeBlink();
                }
            }
        } else if ("com.fennora.faridlatrach.Audio123703.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A load that fails, for example because there is no saved file, falls back to
            // building the playlist from the resource arrays.
            activity.expandPlaylist();
        } else if ("com.fennora.faridlatrach.Audio123703.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean wasPlayingPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();
            Playlist gotPlaylist = Audio123703_PlaylistManager.getCurrentPlaylist();

            if (gotPlaylist != null) {
                activity.playlist = gotPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIndicators();
                if (wasPlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden whether or not the manager produced a playlist.
            activity.hideRefreshProgress();
        } else if ("com.fennora.faridlatrach.Audio123703.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.fennora.faridlatrach.Audio123703.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");

            if (statusString != null) {
                // valueOf throws on an unknown status name. A missing status extra skips the
                // switch entirely.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);

                switch (playlistStatus) {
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
