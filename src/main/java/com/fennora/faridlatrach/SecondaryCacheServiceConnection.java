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
        activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.serviceBound = true;
        // Each activity class loads its own cache file name.
        activity.cacheService.requestLoad("Audio123838_cache.dat");
        Audio123838.getPlayMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // On disconnect, cacheService keeps its reference; only the flag is cleared and the
        // handler called.
        activity.serviceBound = false;
        Audio123838.handleCacheDisconnected(activity);
        Audio123838.getPlayMode();
    }
}
