/*
 * Binds the cache service for Audio123854. On connect it takes the service from the binder, sets
 * cacheBound and asks the service to load Audio123854_cache.dat; on disconnect it clears
 * cacheBound and calls clearPlaylistLoader.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection26
    implements ServiceConnection
{

    CacheServiceConnection26(Audio123854 audio2)
    {
        audio = audio2;
    }

    public final void onServiceConnected(ComponentName classname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, otherwise the
        // casts throw ClassCastException.
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheBound = true;
        audio.audioCacheService.requestLoad("Audio123854_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName classname)
    {
        audio.cacheBound = false;
        Audio123854.clearPlaylistLoader(audio);
    }

    final Audio123854 audio;
}
