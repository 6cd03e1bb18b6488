/*
 * Ties the activity to the cache service. On connect it keeps the service taken from the binder,
 * marks it connected and asks it to load this activity's cache file; on disconnect it clears the
 * flag and the load task.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection20 implements ServiceConnection
{
    final Audio123846 activity;
    
    CacheServiceConnection20(Audio123846 a)
    {
        activity = a;
    }  
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder c)
    {
        // cacheConnected is set before the load request. On disconnect it is cleared and the loader
        // reference dropped.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)c).getService();
        activity.cacheConnected = true;
        
        activity.audioCacheService.requestLoad("Audio123846_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        activity.cacheConnected = false;
        activity.loadTask = null;
    }
}
