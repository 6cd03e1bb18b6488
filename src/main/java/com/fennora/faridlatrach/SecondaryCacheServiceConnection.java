/*
 * Binds the cache service for the Audio123838 screen. On connect it stores the service from the
 * binder, sets cacheServiceConnected and asks the service to load that screen's cache file. On
 * disconnect it clears the flag and drops trackInfoLoader.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheServiceConnection
implements ServiceConnection
{
    final Audio123838 activity;
    
    SecondaryCacheServiceConnection(Audio123838 audio)
    {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.cacheServiceConnected = true;
        activity.audioCacheService.requestLoad("Audio123838_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheServiceConnected = false;
        activity.trackInfoLoader = null;
    }
}
