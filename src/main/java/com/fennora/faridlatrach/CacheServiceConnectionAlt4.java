package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt4 implements ServiceConnection
{
    final Audio123847 activity;
    
    CacheServiceConnectionAlt4(Audio123847 a)
    {
        activity = a;
    }  
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder c)
    {
        // cacheConnected turns true before the cache load is requested. It turns false on
        // disconnect, when the playlist loader is dropped.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)c).getService();
        activity.cacheConnected = true;
        
        // This activity loads a cache file name of its own.
        activity.audioCacheService.requestLoad("Audio123847_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        activity.cacheConnected = false;
        Audio123847.clearPlaylistLoader(activity);
    }
}
