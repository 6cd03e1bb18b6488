/*
 * Connects the activity to the audio cache service. On connect it stores the service, sets
 * cacheBound and asks the service to load metadata from a file name tied to this activity. On
 * disconnect it clears cacheBound and drops the playlist loader, but keeps the cacheService
 * reference.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection42 implements ServiceConnection {
    final Audio123727 activity;

    CacheServiceConnection42(Audio123727 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheBound = true;
        // Load persisted cache metadata
        activity.cacheService.requestLoad("Audio123727_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
        activity.playlistLoader = null;
    }
}
