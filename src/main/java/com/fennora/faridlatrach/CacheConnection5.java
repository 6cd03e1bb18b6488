package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection5
    implements ServiceConnection
{

    final Audio123731 audio;

    CacheConnection5(Audio123731 activity)
    {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // Any binder that is not a ServiceBinder throws ClassCastException here. cacheConnected is
        // already true when the load of this activity's own cache file is requested.
        audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheConnected = true;
        audio.cacheService.requestLoad("Audio123731_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // cacheConnected is cleared before the pending loader is dropped.
        audio.cacheConnected = false;
        audio.pendingAction = null;
    }
}
