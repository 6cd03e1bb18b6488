/*
 * On connection, stores the cache service in the Audio123844 activity, sets cacheBound and asks
 * the service to load this activity's own cache file. On disconnection, clears the flag and the
 * playlist loader.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt3 implements ServiceConnection {
    final Audio123844 audio;

    CacheServiceConnectionAlt3(Audio123844 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.audio.cacheBound = true;
        // The name differs from the one Audio123843 requests, so the two activities keep separate
        // cache files.
        this.audio.audioCacheService.requestLoad("Audio123844_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The bound flag is cleared before the playlist loader is dropped.
        this.audio.cacheBound = false;
        this.audio.playlistLoader = null;
    }
}
