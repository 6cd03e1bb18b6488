/*
 * Binds Audio123714 to the cache service. On connect it stores the service, marks it bound and
 * asks it to load the cache file. On disconnect it clears the bound flag and the info loader.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection of Audio123714 to the cache service.
 */
final class CacheServiceConnection37 
    implements ServiceConnection 
{
    final Audio123714 audio;

    CacheServiceConnection37(
        final Audio123714 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(
        final ComponentName name,
        final IBinder service)
    {
        // The binder must be a ServiceBinder wrapping an AudioCacheService; any other binder
        // throws ClassCastException here, before the bound flag is set.
        audio.cacheService =
            (AudioCacheService)((ServiceBinder)service)
            .getService();

        audio.cacheServiceBound = true;

        // Ask the service to load the cache file.
        audio.cacheService.requestLoad(
            "Audio123714_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(
        final ComponentName name)
    {
        audio.cacheServiceBound = false;
        audio.infoLoader = null;

    }
}
