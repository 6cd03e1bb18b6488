/*
 * Binds Audio123705 to the cache service. On connect it stores the service taken from the binder,
 * sets cacheConnected and asks the service to load the activity's own cache file. On disconnect it
 * clears the flag and the playlist task.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio705CacheServiceConnection implements ServiceConnection {
    final Audio123705 activity;

    Audio705CacheServiceConnection(Audio123705 audio123705) {
        this.activity = audio123705;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; any other
        // binder makes the cast throw ClassCastException.
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.cacheConnected = true;
        this.activity.audioCacheService.requestLoad("Audio123705_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.cacheConnected = false;
        // On loss of the service the activity's playlist loader is released.
        this.activity.playlistTask = null;
    }
}
