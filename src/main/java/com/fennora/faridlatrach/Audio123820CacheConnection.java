package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the cache service binding for Audio123820. cacheConnected tells whether audioCacheService
 * may be used.
 */
final class Audio123820CacheConnection implements ServiceConnection {
    Audio123820CacheConnection(Audio123820 parent) {
        this.parent = parent;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder localService) {
        this.parent.audioCacheService = (AudioCacheService) ((ServiceBinder) localService).getService();
        this.parent.cacheConnected = true;
        // requestLoad runs only after both the reference and the flag are set.
        this.parent.audioCacheService.requestLoad("Audio123820_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The flag is cleared before the pending playlist loader is dropped.
        this.parent.cacheConnected = false;
        this.parent.pendingPlaylistLoad = null;
    }

    final Audio123820 parent;
}
