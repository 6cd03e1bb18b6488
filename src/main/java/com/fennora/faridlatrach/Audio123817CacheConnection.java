/*
 * Stores the bound cache service and a bound flag on the activity, then asks the service to load a
 * fixed cache file; on disconnect it resets the flag and drops the activity's cache callback.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio123817's connection to AudioCacheService: takes the service and has it load this screen's
 * cache file.
 */
final class Audio123817CacheConnection implements ServiceConnection {

    final Audio123817 activity;

    Audio123817CacheConnection(Audio123817 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.requestLoad("Audio123817_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        // The callback is cleared on disconnect, and onServiceConnected does not set it again.
        activity.cacheCallback = null;
    }
}
