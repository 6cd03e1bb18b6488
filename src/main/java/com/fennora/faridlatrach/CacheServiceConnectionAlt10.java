package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt10 implements ServiceConnection {
    final Audio123738 activity;

    CacheServiceConnectionAlt10( final Audio123738 activity ) {
        this.activity = activity;
    }

    /**
     * Here cacheConnected tracks this cache connection. The service is asked to load the file
     * named after this activity.
     */
    public final void onServiceConnected( final ComponentName name, final IBinder binder ) {
        this.activity.cacheService = ( AudioCacheService ) ( ( ServiceBinder ) binder ).getService();
        this.activity.cacheConnected = true;
        this.activity.cacheService.requestLoad("Audio123738_cache.dat");
    }

    /**
     * On disconnect, cacheConnected goes false but cacheService is left set.
     */
    public final void onServiceDisconnected( final ComponentName name ) {
        this.activity.cacheConnected = false;
        this.activity.pendingPlaylist = null;
    }
}
