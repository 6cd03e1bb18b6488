/*
 * On connect, stores the AudioCacheService taken from the binder in Audio123706, sets
 * cacheConnected and requests loading of that activity's own cache file. On disconnect it clears
 * the flag and drops the playlist task.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache-service binding for Audio123706.
 */
final class CacheServiceConnection34 implements ServiceConnection {
    final Audio123706 activity;

    CacheServiceConnection34(Audio123706 audio123706) {
        this.activity = audio123706;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The cast requires a ServiceBinder whose getService returns an AudioCacheService; any
        // other binder throws ClassCastException.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.cacheConnected = true;
        this.activity.cacheService.requestLoad("Audio123706_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.cacheConnected = false;
        // The playlist loader is released with the service.
        this.activity.playlistTask = null;
    }
}
