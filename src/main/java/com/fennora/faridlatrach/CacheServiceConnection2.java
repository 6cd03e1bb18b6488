/*
 * Connects Audio123814 to AudioCacheService. On connect it stores the service, marks it bound and
 * requests a load of the activity's cache file. On disconnect it clears the bound flag and the
 * pending cache callback.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
    implements ServiceConnection
{

    CacheServiceConnection2(Audio123814 audio123814)
    {
        audio = audio123814;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheServiceBound = true;
        // Runs after the field and flag are set, so code reached from requestLoad sees the bound
        // service.
        audio.audioCacheService.requestLoad("Audio123814_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // The bound flag is cleared, then the pending cache callback.
        audio.cacheServiceBound = false;
        audio.cacheCallback = null;
    }

    final Audio123814 audio;
}
