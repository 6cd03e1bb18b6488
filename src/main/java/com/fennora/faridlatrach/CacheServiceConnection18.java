/*
 * On connection, stores the cache service in the Audio123843 activity, marks it bound and asks it
 * to load this activity's cache file. On disconnection, clears the bound flag and drops
 * pendingTask.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection18 implements ServiceConnection {
    final Audio123843 audio;

    CacheServiceConnection18(Audio123843 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.audio.cacheServiceBound = true;
        // The file name is fixed per activity class, so Audio123843 and Audio123844 request
        // different cache files.
        this.audio.audioCacheService.requestLoad("Audio123843_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.cacheServiceBound = false;
        this.audio.pendingTask = null;
    }
}
