/*
 * Attaches the cache service to Audio123737: on connect it stores the service, sets cacheConnected
 * and asks the service to load that activity's cache file; on disconnect it clears the flag and
 * pendingPlaylist.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection45 implements ServiceConnection {
    final Audio123737 activity;

    CacheServiceConnection45( final Audio123737 activity ) {
        this.activity = activity;
    }

    public final void onServiceConnected( final ComponentName name, final IBinder binder ) {
        this.activity.audioCacheService = ( AudioCacheService ) ( ( ServiceBinder ) binder ).getService();
        this.activity.cacheConnected = true;
        this.activity.audioCacheService.requestLoad("Audio123737_cache.dat");
    }

    public final void onServiceDisconnected( final ComponentName name ) {
        this.activity.cacheConnected = false;
        // audioCacheService stays assigned after a disconnect, so only cacheConnected shows
        // whether the link is live.
        this.activity.pendingPlaylist = null;
    }
}
