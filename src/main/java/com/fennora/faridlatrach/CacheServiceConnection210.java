package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection210 implements ServiceConnection {

    final Audio123712 activity;

    CacheServiceConnection210(Audio123712 audio123712) {
        this.activity = audio123712;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.activity.cacheConnected = true;
        // Asks the service to load the state stored under this activity's cache file.
        this.activity.cacheService.requestLoad("Audio123712_cache.dat");
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // cacheService is not cleared here; only cacheConnected is reset.
        this.activity.cacheConnected = false;
        this.activity.infoLoader = null;
    }
}
