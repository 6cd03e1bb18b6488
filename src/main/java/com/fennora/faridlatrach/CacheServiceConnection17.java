package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection17 implements ServiceConnection {

    @Override
    public final void onServiceConnected(final ComponentName component, final IBinder iBinder) {
         audio.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
         audio.cacheBound = true;
         // Cache data is loaded from this fixed file name right after binding.
         audio.audioCacheService.requestLoad("Audio123842_cache.dat");
         Audio123842.getSelectedIndex();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
         // audioCacheService is not cleared here. Only the bound flag and resetCacheState mark the
         // loss.
         audio.cacheBound = false;
         audio.resetCacheState();
         Audio123842.getSelectedIndex();
    }

    final Audio123842 audio;

    CacheServiceConnection17(final Audio123842 audio)
    {
        super();
        this.audio = audio;
    }
}
