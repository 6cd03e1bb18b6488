/*
 * Binds the activity to the audio cache service. On connect it stores the service, marks it bound
 * and asks it to load the cache file. On disconnect it only clears the flag before the loader is
 * dropped.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection19 implements ServiceConnection {
    final Audio123845 activity;

    CacheServiceConnection19(Audio123845 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheBound = true;
        // Runs after the field and the flag are set, so the activity already holds the service
        // when the load request is made.
        this.activity.audioCacheService.requestLoad("Audio123845_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheBound = false;
        // Drops the activity's playlist loader after the bound flag is cleared.
        Audio123845.clearPlaylistLoader(this.activity);
    }
}
