/*
 * Connects the playback service to Audio123738. On bind it stores the service, updates progress
 * and starts the ticker if paused. It then adopts the service's matching playlist or gives the
 * service the activity's list when the service has none. A pending play of track 0 runs once, and
 * updateModeIcons runs after every connect.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt3 implements ServiceConnection {
    final Audio123738 activity;

    PlaybackServiceConnectionAlt3( final Audio123738 activity ) {
        this.activity = activity;
    }

    public final void onServiceConnected( final ComponentName name, final IBinder binder ) {
        this.activity.audioService = ( AudioService ) ( ( ServiceBinder ) binder ).getService();
        this.activity.serviceBound = true;
        this.activity.updateProgress();
        if( this.activity.audioService.getState() == PlayerState.Paused ) {
            // The ticker is started here only in the Paused state.
            this.activity.startProgressTicker();
        }

        // audioService has just been assigned, so a missing playlist is the only thing that skips
        // this block.
        if( this.activity.playlist != null && this.activity.audioService != null ) {
            final Playlist serviceList = this.activity.audioService.getPlaylist();
            // A non-empty service list is adopted, and the adapter repointed to it, only when
            // it is the same playlist. A missing or empty one is replaced by the activity's list.
            if( serviceList != null && serviceList.size() != 0 ) {
                // When a non-empty service list does not match, the activity keeps its list and
                // the service keeps its own, with no setPlaylist call.
                if( this.activity.playlist.matches(serviceList) ) {
                    this.activity.playlist = serviceList;
                    this.activity.audioService.refresh();
                    // Auto-play follows the static Audio123738.firstRun in both branches.
                    this.activity.audioService.setAutoPlay(Audio123738.firstRun);
                    final PlaylistAdapter pla = ( PlaylistAdapter ) this.activity.getListAdapter();
                    if( pla != null ) {
                        pla.setPlaylist(serviceList);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio123738.firstRun);
            }

            // Cleared after playTrackAt(0), so the restore fires at most once per setting.
            if( this.activity.pendingScrollRestore ) {
                this.activity.playTrackAt(0);
                this.activity.pendingScrollRestore = false;
            }
        }

        this.activity.updateModeIcons();
    }

    public final void onServiceDisconnected( final ComponentName name ) {
        // Only serviceBound goes false; audioService remains assigned.
        this.activity.serviceBound = false;
    }
}
