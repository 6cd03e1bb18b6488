package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection24
    implements ServiceConnection
{

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        // cacheConnected is set before the cache list is requested from the fixed file name. It
        // is cleared on disconnect, before the service is released.
        activity.cacheConnected = true;
        activity.audioCacheService.requestLoad("Audio123851_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.cacheConnected = false;
        activity.pendingLoader = null;
    }

    CacheServiceConnection24(Audio123851 audiolistactivity)
    {
        activity = audiolistactivity;
    }

    final Audio123851 activity;
}
