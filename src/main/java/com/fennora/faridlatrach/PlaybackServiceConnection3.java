/*
 * Links the activity to the playback service once bound. It stores the service, updates the seek
 * bar and mode indicators, and reconciles the two playlists. An empty or missing service playlist
 * is replaced by the activity's. A matching one is adopted by the activity and its adapter. Any
 * other service playlist is left as it is.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {
    final Audio123848 activity;

    PlaybackServiceConnection3(Audio123848 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        // A paused player starts the time display blinking at once.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio123848.startTimeBlinking(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio123848.sAutoPlayEnabled);
            } else if (this.activity.playlist.matches(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio123848.sAutoPlayEnabled);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // A first-track playback requested before binding runs now, and its flag is cleared so
            // it runs only once.
            if (this.activity.pendingAutoScroll) {
                Audio123848.playFirstTrack(this.activity);
                Audio123848.clearPendingListScroll(this.activity);
            }
        }
        Audio123848.updateModeIndicators(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Only the bound flag is reset; audioService keeps its reference.
        this.activity.serviceBound = false;
    }
}
