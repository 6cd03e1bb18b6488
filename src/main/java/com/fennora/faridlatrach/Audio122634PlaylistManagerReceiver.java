/*
 * Applies the results of Audio122634_PlaylistManager requests to the list activity. On
 * PLAYLIST_LOADED and PLAYLIST_EXPANDED it adopts the manager's static current playlist, stamps
 * the stored repeat and shuffle modes on it, reconciles it with the service and rebinds the list
 * and indicators. A failed load falls back to expansion, while a finished expansion or an
 * ERROR_EXPANDING error removes the refresh spinner; PLAYLIST_SAVED needs no action.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122634PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Set once by the constructor; the receiver writes the activity's playlist field and calls its
     * package-visible methods directly.
     */
    final Audio122634 activity;

    public Audio122634PlaylistManagerReceiver(Audio122634 audio) {
        super();
        this.activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.fennora.faridlatrach.Audio122634.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service against
            // the old playlist: true when a bound service holds no playlist or one matching the
            // old list, false when no service is bound.
            boolean isFromSamePlaylist = (activity.audioService != null)
                && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist)); 
            RepeatMode repeat = activity.getRepeatMode();
            PlaylistMode mode = activity.getPlaylistMode();
            Playlist managerPlaylist = Audio122634_PlaylistManager.getCurrentPlaylist();
            // A null manager playlist leaves the activity unchanged.
            if (managerPlaylist != null) {
                activity.playlist = managerPlaylist; 
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlaylistMode(mode);
                activity.applyPlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.applyPlaybackModes();
                // The adopted playlist is written back to the JSON file through the manager.
                activity.savePlaylist();
                if (isFromSamePlaylist) {
                    // Hands the new playlist to the service even when applyPlaylist returned early
                    // because the service's copy differed from it.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // A paused service restarts the time blink, since the rebuilt views would
                // otherwise show a steady time.
                if (activity.audioService != null 
                        && activity.isPlaybackActive() 
                        && activity.audioService.getState() == PlayerState.Paused) {
                    activity.startTimeBlink();
                }
            }
        } else if ("com.fennora.faridlatrach.Audio122634.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no usable saved copy the playlist is rebuilt by expansion, which reports back
            // with PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.fennora.faridlatrach.Audio122634.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isFromSamePlaylist = 
                (activity.audioService != null) 
                && (activity.audioService.getPlaylist() == null 
                    || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeat = activity.getRepeatMode();
            PlaylistMode mode = activity.getPlaylistMode();
            Playlist managerPlaylist = Audio122634_PlaylistManager.getCurrentPlaylist();
            // Same steps as a load, except that nothing is saved here, since expandPlaylist
            // already asks the manager to save after expanding.
            if (managerPlaylist != null) {
                activity.playlist = managerPlaylist; 
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlaylistMode(mode);
                activity.applyPlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.applyPlaybackModes();
                if (isFromSamePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Replace the refresh progress indicator in the Action Bar with the refresh action button
            activity.hideRefreshProgress();
        } else if ("com.fennora.faridlatrach.Audio122634.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Do nothing
        } else if ("com.fennora.faridlatrach.Audio122634.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra(
                    "com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws IllegalArgumentException for a status name that matches no
                // constant; only ERROR_EXPANDING changes anything.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                case ERROR_EXPANDING:
                    // Replace the refresh progress indicator in the Action Bar with the refresh action button
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }

}
