package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles binding with {@link AudioCacheService} and requests the cache
 * to be loaded on connection.
 */
final class CacheServiceConnection4 implements ServiceConnection
{
    final Audio123821 owner;

    CacheServiceConnection4(Audio123821 activity)
    {
        owner = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        // Assumes the binder is a ServiceBinder wrapping an AudioCacheService.
        owner.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        owner.audioCacheBound = true;

        // The cache file is named per activity; Audio123822's connection asks for a different
        // file.
        owner.audioCacheService.requestLoad("Audio123821_cache.dat");


    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        owner.audioCacheBound = false;
        // The bound flag is cleared before the activity's playlist loader is dropped.
        owner.pendingAction = null;

    }
}
