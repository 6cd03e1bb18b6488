/*
 * Binding gives the activity the cache service and starts loading this screen's cache file;
 * disconnecting only drops the activity's metadata loader.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio122632's connection to the AudioCacheService, which then loads this screen's cache file.
 */
final class CacheConnection3 implements ServiceConnection {
    final Audio122632 activity;

    CacheConnection3(Audio122632 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.audioCacheService.requestLoad("Audio122632_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioCacheService is not cleared here and still points at the disconnected service.
        activity.metadataLoader = null;
    }
}
