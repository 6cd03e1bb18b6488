/*
 * Binds the activity to the cache service. On connect it stores the service taken from the binder,
 * marks the cache connected and asks the service to load this activity's cache file. On disconnect
 * it drops the connected flag.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection25 implements ServiceConnection {

    CacheServiceConnection25(Audio123852 audio_fs) {
        this.audio = audio_fs;
    }
    

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder)binder).getService();
        audio.cacheConnected = true;
        // This file name differs from the one SecondaryCacheServiceConnection2 requests, so the
        // two activities keep separate cache data.
        audio.audioCacheService.requestLoad("Audio123852_cache.dat");
    }


    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // cacheConnected and the loader reference are cleared; audioCacheService keeps its
        // reference.
        audio.cacheConnected = false;
        audio.metadataTask = null;
    }


          private final Audio123852 audio;

}
