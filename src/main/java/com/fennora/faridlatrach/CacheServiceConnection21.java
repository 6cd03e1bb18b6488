/*
 * Connects the activity to the audio cache service. On connect it stores the service and asks it
 * to load the activity's cache file. On disconnect it clears the connected flag and the activity's
 * playlist loader.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection21 implements ServiceConnection {
    final Audio123848 activity;

    CacheServiceConnection21(Audio123848 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // cacheConnected is set before requestLoad is called. The cache file name is fixed per
        // activity.
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheConnected = true;
        this.activity.audioCacheService.requestLoad("Audio123848_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheConnected = false;
        Audio123848.clearPlaylistLoader(this.activity);
    }
}
