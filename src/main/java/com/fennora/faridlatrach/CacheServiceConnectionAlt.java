/*
 * Binds an Audio123822 activity to the cache service and asks the service to load that activity's
 * cache file on connection.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * {@link Audio123822} version of {@link CacheServiceConnection4}.
 */
final class CacheServiceConnectionAlt implements ServiceConnection
{
    final Audio123822 owner;

    CacheServiceConnectionAlt(Audio123822 activity)
    {
        owner = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        owner.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        owner.cacheConnected = true;
        // The file name is fixed for each activity, so each activity variant loads its own cache
        // file.
        owner.cacheService.requestLoad("Audio123822_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // cacheConnected is cleared before releaseCache runs.
        owner.cacheConnected = false;
        // The loader reference is dropped after the flag is cleared.
        owner.loader = null;
    }
}
