/*
 * Connects the activity to the cache service. On connect it stores the service, marks it bound and
 * asks it to load the cache file. On disconnect it clears the bound flag and the playlist loader.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection17 implements ServiceConnection {

    @Override
    public final void onServiceConnected(final ComponentName component, final IBinder iBinder) {
         audio.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
         audio.cacheBound = true;
         // The load is requested only after the field and the flag are set.
         audio.audioCacheService.requestLoad("Audio123842_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
         // audioCacheService is not cleared here. Only the bound flag and the dropped playlist loader
         // mark the loss.
         audio.cacheBound = false;
         audio.playlistLoader = null;
    }

    final Audio123842 audio;

    CacheServiceConnection17(final Audio123842 audio)
    {
        super();
        this.audio = audio;
    }
}
