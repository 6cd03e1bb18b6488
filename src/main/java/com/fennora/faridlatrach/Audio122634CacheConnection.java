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
            activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
            activity.serviceBound = true;
            // Each activity loads its own cache file name, for example Audio122634_cache.dat here.
            activity.cacheService.requestLoad("Audio122634_cache.dat");
            Audio122634.access$4800();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentname) {
            // Only the flag is cleared here; the cacheService field keeps its old reference.
            activity.serviceBound = false;
            Audio122634.access$7800(activity);
            Audio122634.access$4800();
        }
    }
