/*
 * Connects Audio122033 to AudioCacheService. On connect it stores the service in the activity and
 * asks it to load Audio122033_cache.dat. On disconnect it clears the activity's playlistLoader.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio122033's connection to the AudioCacheService, which then loads this screen's cache file.
 */
final class Audio122033CacheConnection implements ServiceConnection {
    final Audio122033 activity;

    Audio122033CacheConnection(Audio122033 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw
        // ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.audioCacheService.requestLoad("Audio122033_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.playlistLoader = null;
    }
}
