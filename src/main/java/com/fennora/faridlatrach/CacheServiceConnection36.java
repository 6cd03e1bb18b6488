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
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.activity.cacheServiceBound = true;
        // Asks the service to load the state stored under this activity's cache file, then
        // refreshes item states.
        this.activity.cacheService.requestLoad("Audio123711_cache.dat");
        Audio123711.refreshCacheState();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // cacheService is not cleared here, only the bound flag.
        this.activity.cacheServiceBound = false;
        Audio123711.onCacheServiceDisconnected(this.activity);
        Audio123711.refreshCacheState();
    }
}
