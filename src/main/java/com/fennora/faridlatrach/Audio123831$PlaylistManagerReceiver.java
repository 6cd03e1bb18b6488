/*
 * Applies the results of Audio123831_PlaylistManager to Audio123831. A loaded or expanded playlist
 * is taken from the manager's static getCurrentPlaylist, not from the intent. The screen's stored
 * repeat and shuffle modes are put back on it, the service's position is carried over by
 * syncServicePlaylist, and the list and mode indicators are redrawn. A NOT_LOADED result starts an
 * expansion, whose answer comes back here as EXPANDED. The progress spinner is hidden after an
 * expansion or an ERROR_EXPANDING status.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123831$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio123831 activity;
    
    public Audio123831$PlaylistManagerReceiver(Audio123831 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.fennora.faridlatrach.Audio123831.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // clearIndex must be computed before activity.playlist is replaced. It is true when
            // the service has no playlist, or is on the screen's old one, and then the service is
            // handed the new playlist. With no service it stays false, so the audioService calls
            // below only run with a service present.
            boolean clearIndex = false;
            if (activity.audioService != null) {
                if ((activity.audioService.getPlaylist() == null)
                        || activity.audioService.getPlaylist().matches(activity.playlist)) {
                    clearIndex = true;
                }
            }
            
            // Both getters read SharedPreferences first. The user's last choice therefore
            // overrides whatever modes the loaded file carried.
            RepeatMode saveRepeatMode = activity.getRepeatMode();
            PlaylistMode saveShuffleMode = activity.getPlaylistMode();
            Playlist loaded = Audio123831_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(saveRepeatMode);
                activity.playlist.setPlaylistMode(saveShuffleMode);
                // This must come after activity.playlist is set, because syncServicePlaylist
                // compares the service playlist with that field.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());

                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Only the LOADED branch saves right away. The EXPANDED branch does not, because
                // expandPlaylist already asks the manager to save after expanding.
                activity.savePlaylist();
                if (clearIndex) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // When the service is paused on this playlist, the blinking current time is
                // restarted here, as a Paused broadcast would do.
                if ((activity.audioService != null)
                        && activity.isPlayingPlaylist()
                        && (activity.audioService.getState()
                                == PlayerState.Paused)) {
                    if (activity.progressTimer != null) {
                        activity.progressTimer.start();
                    }
                }
            }
        }
        else if ("com.fennora.faridlatrach.Audio123831.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved playlist is usable, the playlist is rebuilt from the track resource
            // arrays, and the result arrives as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        }
        else if ("com.fennora.faridlatrach.Audio123831.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean clearIndex = false;
            if (activity.audioService != null) {
                if ((activity.audioService.getPlaylist() == null)
                        || activity.audioService.getPlaylist().matches(activity.playlist)) {
                    clearIndex = true;
                }
            }
            
            RepeatMode saveRepeatMode = activity.getRepeatMode();
            PlaylistMode saveShuffleMode = activity.getPlaylistMode();
            Playlist expanded = Audio123831_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(saveRepeatMode);
                activity.playlist.setPlaylistMode(saveShuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                if (clearIndex) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs even when the manager has no playlist, so the spinner started by expandPlaylist
            // always ends here.
            activity.hideProgress();
        }
        else if ("com.fennora.faridlatrach.Audio123831.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.fennora.faridlatrach.Audio123831.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusStr = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                // valueOf throws for a status name that is not a PlaylistStatus. Only
                // ERROR_EXPANDING changes anything, by hiding the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }
}
