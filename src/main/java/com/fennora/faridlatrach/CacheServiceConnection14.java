/*
 * Binds the cache service for the Audio123837 screen. On connect it stores the service taken from
 * the binder, marks the cache as connected and asks it to load that screen's cache file. On
 * disconnect it clears the flag and the pending adapter task.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection14
implements ServiceConnection
{
    final Audio123837 activity;
    
    CacheServiceConnection14(Audio123837 audio)
    {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.cacheConnected = true;
        activity.audioCacheService.requestLoad("Audio123837_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheConnected = false;
        activity.pendingAdapterTask = null;
    }
}
