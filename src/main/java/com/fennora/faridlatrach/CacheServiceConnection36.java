/*
 * Connects Audio123711 to the cache service. On connect it keeps the service, sets cacheConnected
 * and asks for the stored state. On disconnect it resets the flag and drops loadingPlaylist, while
 * audioCacheService keeps its last reference.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection36 implements ServiceConnection {

    final Audio123711 activity;

    CacheServiceConnection36(Audio123711 audio123711) {
        this.activity = audio123711;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // This throws ClassCastException unless the binder is a ServiceBinder that wraps an
        // AudioCacheService.
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.activity.cacheConnected = true;
        // Asks the service to load the state stored under this activity's cache file.
        this.activity.audioCacheService.requestLoad("Audio123711_cache.dat");
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.cacheConnected = false;
        this.activity.loadingPlaylist = null;
    }
}
