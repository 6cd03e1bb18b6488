package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the cache service binding for Audio123819. cacheConnected tells whether audioCacheService
 * may be used.
 */
final class Audio123819CacheConnection implements ServiceConnection {
    Audio123819CacheConnection(Audio123819 parent) {
        this.parent = parent;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder localService) {
        this.parent.audioCacheService = (AudioCacheService) ((ServiceBinder) localService).getService();
        this.parent.cacheConnected = true;
        // requestLoad runs only after both the reference and the flag are set.
        this.parent.audioCacheService.requestLoad("Audio123819_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The flag is cleared before the pending playlist loader is dropped.
        this.parent.cacheConnected = false;
        this.parent.pendingPlaylistLoad = null;
    }

    final Audio123819 parent;
}
