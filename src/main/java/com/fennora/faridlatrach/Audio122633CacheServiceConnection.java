/*
 * Keeps Audio122633's cache service reference and bound flag in step with the connection. The
 * service is asked to load this screen's cache file as soon as it connects.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio122633's connection to the AudioCacheService, which then loads this screen's cache file.
 */
final class Audio122633CacheServiceConnection implements ServiceConnection {
    final Audio122633 activity;

    Audio122633CacheServiceConnection(Audio122633 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheServiceBound = true;
        // The load is requested on every connect, so a reconnect loads the file again.
        activity.cacheService.requestLoad("Audio122633_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        // A lost connection also calls clearIconFetcher.
        Audio122633.clearIconFetcher(activity);
    }
}
