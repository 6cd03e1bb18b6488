/*
 * Same binding flow as for Audio123723, but for Audio123724. On connect it stores the service,
 * sets cacheConnected and asks for "Audio123724_cache.dat" to be loaded. On disconnect it clears
 * the flag and also drops currentLoader.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps Audio123724's cache service reference in step with the binding; cacheConnected serves
 * as the connected flag.
 */
final class CacheServiceConnectionAlt8 implements ServiceConnection {
    CacheServiceConnectionAlt8(Audio123724 activity) {
        this.audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Any binder that is not a ServiceBinder throws ClassCastException at this cast.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheConnected = true;
        // The load request goes through audioCacheService, so it has to come after the field is
        // assigned.
        audio.audioCacheService.requestLoad("Audio123724_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheConnected = false;
        audio.currentLoader = null;
    }

    final Audio123724 audio;
}
