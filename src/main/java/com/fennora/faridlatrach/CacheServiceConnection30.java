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
        // cacheBound is set before the load request so the flag is true while state is read from
        // Audio122637_cache.dat.
        audioActivity.cacheBound = true;
        audioActivity.cacheService.requestLoad("Audio122637_cache.dat");
        Audio122637 audio122637 = audioActivity;
        Audio122637.access$4800();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // cacheBound is cleared before access$7800 runs.
        audioActivity.cacheBound = false;
        Audio122637.access$7800(audioActivity);
        Audio122637 audio122637 = audioActivity;
        Audio122637.access$4800();
    }
}
