package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the cache service.
 */
final class CacheServiceConnection30
    implements ServiceConnection {
    final Audio122637 audioActivity;
    
    CacheServiceConnection30(Audio122637 audioactivity) {
        audioActivity = audioactivity;
    }
    
    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audioActivity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        // cacheServiceConnected is set before the load request so the flag is true while state is read from
        // Audio122637_cache.dat.
        audioActivity.cacheServiceConnected = true;
        audioActivity.cacheService.requestLoad("Audio122637_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // cacheServiceConnected is cleared before cacheSyncTask is dropped.
        audioActivity.cacheServiceConnected = false;
        audioActivity.cacheSyncTask = null;
    }
}
