/*
 * Ties the cache service to an Audio123730. On connect it stores the service, sets cacheConnected
 * and asks the service to load Audio123730_cache.dat. On disconnect it clears cacheConnected and
 * pendingTrackInfo, and cacheService keeps its last value.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection43 implements ServiceConnection {

    final Audio123730 audio;

    CacheServiceConnection43(Audio123730 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.audio.cacheConnected = true;
        this.audio.cacheService.requestLoad("Audio123730_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.cacheConnected = false;
        this.audio.pendingTrackInfo = null;
    }
}
