/*
 * Mirrors the cache-service binding into Audio123833: connecting stores the service, sets
 * cacheConnected and requests this activity's own cache file, while disconnecting clears the flag
 * and pendingLoader.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for the AudioCacheService.
 * Binds to the cache service and loads the cache file.
 */
final class CacheServiceConnection22 implements ServiceConnection {
    final Audio123833 audio;

    CacheServiceConnection22(Audio123833 activity) {
        this.audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Both casts throw ClassCastException unless the binder is a ServiceBinder wrapping an
        // AudioCacheService.
        audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheConnected = true;
        audio.cacheService.requestLoad("Audio123833_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheConnected = false;
        audio.pendingLoader = null;
    }
}
