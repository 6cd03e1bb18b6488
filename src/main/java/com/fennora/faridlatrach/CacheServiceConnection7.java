/*
 * Connects the activity to the cache service: on connect it takes the service from the binder,
 * marks it bound and asks it to load the activity's cache file; on disconnect it clears the bound
 * flag and metadataTask.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    final Audio123827 activity;

    CacheServiceConnection7(Audio123827 audio123827) {
        this.activity = audio123827;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires a ServiceBinder whose service is an AudioCacheService; any other
        // binder throws ClassCastException here.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheServiceBound = true;
        this.activity.cacheService.requestLoad("Audio123827_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheServiceBound = false;
        this.activity.metadataTask = null;
    }
}
