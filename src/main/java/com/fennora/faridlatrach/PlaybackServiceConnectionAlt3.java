package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt3 implements ServiceConnection {
    final Audio123738 activity;

    PlaybackServiceConnectionAlt3( final Audio123738 activity ) {
        this.activity = activity;
    }

    /**
     * Stores the service and refreshes progress before reconciling playlists, so progress updates
     * even without a playlist.
     */
    public final void onServiceConnected( final ComponentName name, final IBinder binder ) {
        this.activity.audioService = ( AudioService ) ( ( ServiceBinder ) binder ).a();
        this.activity.serviceBound = true;
        this.activity.updateProgress();
        Audio123738.access$4000();
        if( this.activity.audioService.u() == PlayerState.Paused ) {
            Audio123738.access$6800(this.activity);
        }

        if( this.activity.playlist != null && this.activity.audioService != null ) {
            final Playlist serviceList = this.activity.audioService.t();
            // A non-empty service list is adopted, and the adapter repointed to it, only when
            // a(serviceList) holds. A missing or empty one is replaced by the activity's list.
            if( serviceList != null && serviceList.c() != 0 ) {
                if( this.activity.playlist.a(serviceList) ) {
                    this.activity.playlist = serviceList;
                    this.activity.audioService.b();
                    this.activity.audioService.c(Audio123738.access$4800());
                    Audio123738.access$4800();
                    final PlaylistAdapter pla = ( PlaylistAdapter ) this.activity.getListAdapter();
                    if( pla != null ) {
                        pla.a(serviceList);
                    }
                }
            } else {
                this.activity.audioService.a(this.activity.playlist);
                this.activity.audioService.b();
                this.activity.audioService.c(Audio123738.access$4800());
            }

            Audio123738.access$4800();
            if( this.activity.pendingScrollRestore ) {
                Audio123738.access$7600(this.activity);
                Audio123738.access$7700(this.activity);
            }
        }

        Audio123738.access$7100(this.activity);
    }

    /**
     * Only the flag is cleared; audioService keeps its last reference.
     */
    public final void onServiceDisconnected( final ComponentName name ) {
        this.activity.serviceBound = false;
    }
}
