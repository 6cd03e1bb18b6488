/*
 * Tracks the activity's link to the cache service. On connection it stores the service, marks it
 * connected and asks it to load this activity's cache file. On disconnection it clears the
 * connected flag and the playlistLoader reference.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AlternateCacheServiceConnection implements ServiceConnection {
    final Audio123716 activity;

    AlternateCacheServiceConnection(Audio123716 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();

        activity.cacheConnected = true;
        activity.cacheService.requestLoad("Audio123716_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheConnected = false;
        activity.playlistLoader = null;
    }
}
