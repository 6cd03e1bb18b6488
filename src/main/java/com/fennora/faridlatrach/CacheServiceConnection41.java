package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps Audio123723's cache service reference and its serviceConnected flag in step with the
 * binding.
 */
final class CacheServiceConnection41 implements ServiceConnection {
    CacheServiceConnection41(Audio123723 activity) {
        this.audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Throws ClassCastException unless the binder is a ServiceBinder wrapping an
        // AudioCacheService.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.serviceConnected = true;
        audio.audioCacheService.requestLoad("Audio123723_cache.dat");
        Audio123723.getSavedPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceConnected = false;
        Audio123723.releaseCacheService(audio);
        Audio123723.getSavedPosition();
    }

    final Audio123723 audio;
}
