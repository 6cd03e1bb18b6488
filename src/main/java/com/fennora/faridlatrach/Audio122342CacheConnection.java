/*
 * Binds Audio122342 to the cache service. On connect it stores the service and raises cacheBound
 * before it requests the cache file. On disconnect it lowers the flag and clears the activity's
 * trackInfoLoader.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio122342's connection to the AudioCacheService, which then loads this screen's cache file.
 */
final class Audio122342CacheConnection implements ServiceConnection {
   final Audio122342 activity;

   Audio122342CacheConnection(Audio122342 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The casts need a ServiceBinder whose service is an AudioCacheService; any other binder
      // throws ClassCastException.
      activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
      activity.cacheBound = true;
      activity.audioCacheService.requestLoad("Audio122342_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      activity.cacheBound = false;
      activity.trackInfoLoader = null;
   }
}
