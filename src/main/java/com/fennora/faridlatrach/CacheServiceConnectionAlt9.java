/*
 * Connects the activity to the audio cache service. On connect it stores the service, sets
 * cacheServiceBound and asks the service to load metadata from a file name tied to this activity.
 * On disconnect it clears the bound flag and drops the playlist loader, but keeps the cacheService
 * reference.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt9 implements ServiceConnection {
    final Audio123729 activity;

    CacheServiceConnectionAlt9(Audio123729 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        // Load persisted cache metadata
        activity.cacheService.requestLoad("Audio123729_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before the playlist loader is dropped.
        activity.cacheServiceBound = false;
        activity.playlistLoader = null;
    }
}
