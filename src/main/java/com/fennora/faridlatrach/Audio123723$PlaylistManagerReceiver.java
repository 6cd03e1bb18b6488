/*
 * Applies the results of the playlist manager's background work to the activity it was built with.
 * The activity registers it in onStart and unregisters it in onStop. The loaded or expanded
 * playlist is not carried in the intent: it is read from the static
 * Audio123723_PlaylistManager.getCurrentPlaylist. A NOT_LOADED result starts an expansion, and
 * that expansion answers later with PLAYLIST_EXPANDED.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives the results of the playlist manager's background work.
public class Audio123723$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio123723 activity;

    public Audio123723$PlaylistManagerReceiver(Audio123723 tabsActivity) {
        activity = tabsActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.fennora.faridlatrach.Audio123723.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one. It is true when the service has no playlist yet.
            boolean isSameService = activity.audioService != null &&
                (activity.audioService.getPlaylist() == null ||
                 activity.audioService.getPlaylist().matches(activity.playlist));
            // The current modes are captured and put back on the new playlist, so a loaded
            // playlist never overrides the user's shuffle and repeat choices.
            RepeatMode prevRepeatMode = activity.getRepeatMode();
            PlaylistMode prevPlaylistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio123723_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(prevRepeatMode);
                activity.playlist.setPlaylistMode(prevPlaylistMode);
                // The service gets the new playlist first; updateServicePlaylist keeps the
                // service's current track where it can be matched.
                Audio123723.updateServicePlaylist(activity, activity.playlist);
                activity.updateListAdapter(activity.getListView());
                Audio123723.updateIndicators(activity);
                // Only a loaded playlist is saved here. The expansion path asks the manager to
                // save by setting SAVE_AFTER_EXPANDING in expandPlaylist.
                activity.savePlaylist();
                if (isSameService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio123723.isStateLoggingEnabled();
                activity.updateSeekBar();
                Audio123723.isPositionLoggingEnabled();
                // When the service is paused on this playlist, the time label starts blinking
                // again, because the new list has just been attached.
                if (activity.audioService != null && activity.isPlayingCurrentPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    Audio123723.startTimeBlinking(activity);
                }
                Audio123723.isPlaylistLoggingEnabled();
            }

        } else if ("com.fennora.faridlatrach.Audio123723.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist delivered, the activity rebuilds it from resources; the
            // result comes back as PLAYLIST_EXPANDED.
            activity.expandPlaylist();

        } else if ("com.fennora.faridlatrach.Audio123723.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isSameService = activity.audioService != null &&
                (activity.audioService.getPlaylist() == null ||
                 activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode prevRepeatMode = activity.getRepeatMode();
            PlaylistMode prevPlaylistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio123723_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(prevRepeatMode);
                activity.playlist.setPlaylistMode(prevPlaylistMode);
                Audio123723.updateServicePlaylist(activity, activity.playlist);
                activity.updateListAdapter(activity.getListView());
                Audio123723.updateIndicators(activity);
                if (isSameService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio123723.isPlaylistLoggingEnabled();
            }
            // The refresh progress is hidden even when no playlist arrived, so the spinner never
            // outlives the expansion.
            activity.hideExpandingProgress();

        } else if (!"com.fennora.faridlatrach.Audio123723.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.fennora.faridlatrach.Audio123723.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The STATUS extra must be a PlaylistStatus constant name; valueOf throws on any other
            // value.
            String statusName = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                // Only expansion errors need a UI change: they end the refresh spinner. Other
                // statuses are ignored.
                case ERROR_EXPANDING:
                    activity.hideExpandingProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }
}
