/*
 * Binds an Audio123836 activity to the audio service and brings the two into line. On connect it
 * stores the service, updates the seek bar, starts the time blink if playback is paused,
 * reconciles the playlists, handles a pending restore and refreshes the mode indicators.
 * Disconnect clears only serviceBound and leaves the service reference set.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondPlayerServiceConnection implements ServiceConnection {
     final Audio123836 activity;
    
    SecondPlayerServiceConnection(final Audio123836 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onServiceConnected(final ComponentName className, final IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder)service).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio123836.startTimeBlinking(this.activity);
        }
        if (this.activity.playlist != null && 
			this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the activity's list and the autoplay
            // index is set.
            if (servicePlaylist == null || 
				servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio123836.autoPlay);
            } else if (this.activity.playlist.matches(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio123836.autoPlay);
                final PlaylistAdapter listAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            // This runs only when the activity has a playlist, and only after the service's
            // playlist has been settled above.
            if (this.activity.pendingRestore) {
                Audio123836.playFirstTrack(this.activity);
                Audio123836.clearPendingRestore(this.activity);
            }
        }
        Audio123836.updateModeIndicators(this.activity);
    }
    
    @Override
    public void onServiceDisconnected(final ComponentName className) {
        this.activity.serviceBound = false;
    }
}
