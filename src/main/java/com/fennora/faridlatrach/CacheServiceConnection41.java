/*
 * Keeps Audio123723 tied to the cache service: on connect it stores the service, marks it bound
 * and asks it to load the activity's cache file; on disconnect it clears the flag and drops the
 * metadata loader.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection41 implements ServiceConnection {
    CacheServiceConnection41(Audio123723 activity) {
        this.audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast expects a ServiceBinder; any other binder throws ClassCastException here.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheServiceBound = true;
        // Calls through the field set two lines up, so it must stay after that assignment.
        audio.audioCacheService.requestLoad("Audio123723_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheServiceBound = false;
        audio.metadataLoader = null;
    }

    final Audio123723 audio;
}
