/*
 * Binds the activity to the audio cache service: on connect it stores the service, marks it
 * connected and asks it to load Audio122634_cache.dat; on disconnect it clears the flag and drops
 * playlistLoader.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.os.IBinder;

    final class Audio122634CacheConnection implements android.content.ServiceConnection {

        final Audio122634 activity;

        Audio122634CacheConnection(Audio122634 a) {
            super();
            activity = a;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a ServiceBinder whose service is an AudioCacheService, or these
            // casts throw.
            activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
            activity.cacheServiceConnected = true;
            activity.audioCacheService.requestLoad("Audio122634_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentname) {
            activity.cacheServiceConnected = false;
            activity.playlistLoader = null;
        }
    }
