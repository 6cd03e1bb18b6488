/*
 * Takes the playlist manager's broadcasts and installs their results in the activity. LOADED and
 * EXPANDED both take the list from the manager's static current-playlist slot, give it the repeat
 * and shuffle modes kept in preferences, and pass it to syncPlaylist, the list adapter and the
 * mode indicators. The service's copy is replaced only when the service had no list or one that
 * matched the old UI list. LOADED also saves the list and refreshes the seek bar, NOT_LOADED falls
 * back to expanding, and an ERROR carrying ERROR_EXPANDING ends the refresh progress.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122633$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio122633 activity;

    public Audio122633$PlaylistManagerReceiver(Audio122633 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.fennora.faridlatrach.Audio122633.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Update the service if it has no playlist or the same one
            boolean updateServicePlaylist = (activity.audioService != null &&
                (activity.audioService.getPlaylist() == null || 
                    activity.audioService.getPlaylist().matches(activity.playlist)));
            // The modes are read from preferences before the swap, so the loaded list keeps the
            // user's current choices instead of whatever modes it was stored with.
            RepeatMode savedRepeat = activity.getRepeatMode();
            PlaylistMode savedMode = activity.getPlaylistMode();
            // The list is not in the intent; the manager publishes it through its static slot, and
            // a null there leaves the UI list unchanged.
            Playlist loaded = Audio122633_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(savedRepeat);
                activity.playlist.setPlaylistMode(savedMode);
                // Here activity.playlist is already the loaded list, so syncPlaylist compares the
                // service's old list with the new one when carrying over the current track and
                // player state.
                Audio122633.syncPlaylist(activity, activity.playlist);
                Audio122633.refreshListAdapter(activity, activity.getListView());
                Audio122633.updateModeIndicators(activity);
                // The loaded list is written back through the manager with the modes just applied.
                activity.savePlaylist();
                if (updateServicePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio122633.isStateTrackingEnabled();
                activity.updateSeekBar();
                Audio122633.isPositionDebugEnabled();
                // A paused service on a matching list restarts the ticker, which the redraw above
                // does not do.
                if (activity.audioService != null && activity.hasActivePlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    Audio122633.startTimeBlink(activity);
                }
                Audio122633.isCacheUiEnabled();
            }
        } else if ("com.fennora.faridlatrach.Audio122633.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Prompt the service to expand the playlist
            activity.expandPlaylist();
        } else if ("com.fennora.faridlatrach.Audio122633.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Update the service if it has no playlist or the same one
            boolean updateServicePlaylist = (activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().matches(activity.playlist)));
            // The EXPANDED path repeats the LOADED steps but does not save, and it does not
            // refresh the seek bar or the ticker.
            RepeatMode savedRepeat = activity.getRepeatMode();
            PlaylistMode savedMode = activity.getPlaylistMode();
            Playlist expanded = Audio122633_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(savedRepeat);
                activity.playlist.setPlaylistMode(savedMode);
                Audio122633.syncPlaylist(activity, activity.playlist);
                Audio122633.refreshListAdapter(activity, activity.getListView());
                Audio122633.updateModeIndicators(activity);
                if (updateServicePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio122633.isCacheUiEnabled();
            }
            // The refresh progress is hidden even when no expanded list was published.
            activity.hideRefreshProgress();
        } else if (!"com.fennora.faridlatrach.Audio122633.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.fennora.faridlatrach.Audio122633.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Stop the refresh progress if expanding failed
            String statusExtra = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
            // The STATUS extra must name a PlaylistStatus constant, since valueOf throws
            // otherwise; only ERROR_EXPANDING changes anything.
            if (statusExtra != null) {
                PlaylistStatus status =
                    PlaylistStatus.valueOf(statusExtra);
                switch (status) {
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
