/*
 * Applies the playlist manager's broadcasts to the owning Audio123810 activity. PLAYLIST_LOADED
 * and PLAYLIST_EXPANDED both take the playlist the manager left in its static slot, reapply the
 * repeat and shuffle modes stored in preferences, sync it with the audio service, rebind the list
 * and update the mode indicators. The loaded case also saves the playlist and refreshes the
 * playback controls, while the expanded case hides the refresh spinner. PLAYLIST_NOT_LOADED starts
 * an expansion instead, and an ERROR whose status is ERROR_EXPANDING hides the spinner.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123810$PlaylistManagerReceiver extends BroadcastReceiver {
        
    final Audio123810 activity;
        
    public Audio123810$PlaylistManagerReceiver(Audio123810 activity) {
        this.activity = activity;
    }
        
    @Override
    public void onReceive(Context context, Intent intent) {

        // Cleared when the service is absent or holds a playlist that does not match the
        // activity's old playlist; it is decided before activity.playlist is replaced.
        boolean isCurrentPlaylist = true;
        String action = intent.getAction();

        if ("com.fennora.faridlatrach.Audio123810.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Parses as a null service, or a present service playlist that does not match. A
            // service with no playlist keeps the flag true, so a true flag implies audioService is
            // non-null, which the later setPlaylist call relies on.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                isCurrentPlaylist = false;
            }
            // Modes are read before the swap so the stored preferences override whatever modes the
            // loaded playlist carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // A null playlist skips the whole update, leaving the old list in place.
            Playlist p = Audio123810_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                activity.playlist = p;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Audio123810.syncWithService(activity, activity.playlist);
                Audio123810.bindAdapter(activity, activity.getListView());
                Audio123810.updateIndicators(activity);
                // Writes the loaded playlist back through the manager; the expanded branch does
                // not, because expandPlaylist already asks the manager to save after expanding.
                activity.savePlaylist();
                // Only a service that was on this screen's playlist receives the new playlist
                // object and refreshes.
                if (isCurrentPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio123810 audio = activity;
                Audio123810.isLogEnabled();
                activity.refreshPlaybackUi();
                Audio123810 audio1 = activity;
                Audio123810.isPositionLogEnabled();
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    // After the refresh, a paused service makes the time blink.
                    Audio123810.startTimeBlink(activity);
                }
                Audio123810 audio2 = activity;
                Audio123810.isCacheLogEnabled();
            }
        } else if ("com.fennora.faridlatrach.Audio123810.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Playlist was not loaded or was stale
            activity.expandPlaylist();
        } else if ("com.fennora.faridlatrach.Audio123810.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same test as for a loaded playlist, again made before activity.playlist is replaced.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                isCurrentPlaylist = false;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist p = Audio123810_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                activity.playlist = p;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Audio123810.syncWithService(activity, activity.playlist);
                Audio123810.bindAdapter(activity, activity.getListView());
                Audio123810.updateIndicators(activity);
                // Unlike the loaded case, there is no savePlaylist and no refreshPlaybackUi here.
                if (isCurrentPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio123810 audio = activity;
                Audio123810.isCacheLogEnabled();
            }
            // Runs even when no playlist came back, ending the progress that expandPlaylist
            // showed.
            activity.hideRefreshProgress();
        } else if (!"com.fennora.faridlatrach.Audio123810.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.fennora.faridlatrach.Audio123810.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED fails the test above and is ignored; only ERROR gets here, and
            // without a STATUS extra nothing happens.
            String status = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException for a status name that is not a
                // PlaylistStatus.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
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
