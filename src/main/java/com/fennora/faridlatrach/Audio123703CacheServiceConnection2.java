/*
 * Stores the bound cache service and connected flag on Audio123703; on disconnect it clears the
 * flag and the activity's loadingPlaylist.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio123703's connection to the cache service: it loads the screen's cache file on connect.
 */
final class Audio123703CacheServiceConnection2
    implements ServiceConnection {
    final Audio123703 activity;

    Audio123703CacheServiceConnection2(Audio123703 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheConnected = true;
        // The load is requested only after the service field and flag are set on the activity.
        activity.audioCacheService.requestLoad("Audio123703_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheConnected = false;
        // Unlike the flag alone, loadingPlaylist is also reset to null here.
        activity.loadingPlaylist = null;
    }
}
