package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection44 implements ServiceConnection {

    final Audio123734 player;

    CacheServiceConnection44(Audio123734 audio) {
        this.player = audio;
    }

    /**
     * Called when the activity binds to the cache service: takes the service from the binder and loads the cache file.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder intBinder = (ServiceBinder)service;

        player.cacheService = (AudioCacheService)intBinder.getService();
        player.cacheBound = true;
        // cacheBound is set before the load request. The file name is fixed, so every binding
        // reads the same cache file.
        player.cacheService.requestLoad("Audio123734_cache.dat");

    }

    /**
     * Marks the cache service as unbound.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Unlike the audio connection, losing this service also drops the pending loader.
        player.cacheBound = false;
        player.pendingAction = null;
    }
}
