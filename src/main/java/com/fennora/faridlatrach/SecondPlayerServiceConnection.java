package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio123836 to the playback service and reconciles its playlist with the one the service
 * already holds.
 */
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
		Audio123836.access$4000();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio123836.access$6800(this.activity);
        }
        if (this.activity.playlist != null && 
			this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the activity's list and the play
            // index is set.
            if (servicePlaylist == null || 
				servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setPlayIndex(Audio123836.access$4800());
            } else if (this.activity.playlist.sameAs(servicePlaylist)) {
                // When the lists match, the activity adopts the service's instance and the adapter
                // is pointed at it, so screen and service share one object.
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.setPlayIndex(Audio123836.access$4800());
                Audio123836.access$4800();
                final PlaylistAdapter listAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio123836.access$4800();
            // A pending restore runs only after the playlist has been reconciled.
            if (this.activity.pendingRestore) {
                Audio123836.access$7600(this.activity);
                Audio123836.access$7700(this.activity);
            }
        }
        Audio123836.access$7100(this.activity);
    }
    
    @Override
    public void onServiceDisconnected(final ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.activity.serviceBound = false;
    }
}
