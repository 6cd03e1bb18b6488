package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the cache service binding for Audio123820. serviceReady tells whether audioCacheService
 * may be used.
 */
final class Audio123820CacheConnection implements ServiceConnection {
    Audio123820CacheConnection(Audio123820 parent) {
        this.parent = parent;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder localService) {
        this.parent.audioCacheService = (AudioCacheService) ((LocalBinder) localService).getService();
        this.parent.serviceReady = true;
        // requestLoad runs only after both the reference and the flag are set.
        this.parent.audioCacheService.requestLoad("Audio123820_cache.dat");

        Audio123820.access$4800();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The flag is cleared before access$7800 runs, so it already reads false during that call.
        this.parent.serviceReady = false;
        Audio123820.access$7800(this.parent);

        Audio123820.access$4800();
    }

    final Audio123820 parent;
}
