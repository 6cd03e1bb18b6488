/*
 * Binds Audio123710 to its cache service: on connecting it stores the service, marks it bound and
 * at once asks it to load the screen's fixed cache file; disconnecting only clears the bound flag
 * and leaves audioCacheService as it was.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio123710's connection to AudioCacheService: takes the service and has it load the screen's
 * cache file.
 */
final class Audio123710CacheServiceConnection implements ServiceConnection {

    final Audio123710 audio;

    Audio123710CacheServiceConnection(Audio123710 audio) {
        this.audio = audio;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.audio.cacheServiceBound = true;
        // The load is asked for on every connection, so each rebind requests the same file again.
        this.audio.audioCacheService.requestLoad("Audio123710_cache.dat");
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.cacheServiceBound = false;
    }
}
