/*
 * Binds the activity to the cache service. On connect it stores the service, sets cacheConnected
 * and asks the service to load the named cache file. On disconnect it clears the flag and drops
 * the pending loader.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection {
    final Audio123834 audio;

    CacheServiceConnection12(Audio123834 activity) {
        audio = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className,
                                   IBinder serviceBinder) {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException at
        // this cast.
        audio.cacheService = (AudioCacheService) ((ServiceBinder) serviceBinder)
                .getService();
        audio.cacheConnected = true;
        audio.cacheService.requestLoad("Audio123834_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // cacheConnected is cleared before the pending playlist loader is dropped.
        audio.cacheConnected = false;
        audio.pendingLoader = null;
    }
}
