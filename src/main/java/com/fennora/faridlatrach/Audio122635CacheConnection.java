/*
 * Binds the activity to the audio cache service: on connect it stores the service, marks it
 * connected and asks it to load Audio122635_cache.dat; on disconnect it clears the flag and drops
 * playlistLoader.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.os.IBinder;

    final class Audio122635CacheConnection implements android.content.ServiceConnection {

        final Audio122635 activity;

        Audio122635CacheConnection(Audio122635 a) {
            super();
            activity = a;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a ServiceBinder whose service is an AudioCacheService, or these
            // casts throw.
            activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
            activity.cacheConnected = true;
            activity.cacheService.requestLoad("Audio122635_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentname) {
            activity.cacheConnected = false;
            activity.playlistLoader = null;
        }
    }
