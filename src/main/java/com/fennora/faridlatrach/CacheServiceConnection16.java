/*
 * Binds Audio123840 to the cache service: on connect it takes the AudioCacheService out of the
 * ServiceBinder, marks it connected and asks it to load "Audio123840_cache.dat".
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection16 implements ServiceConnection
{
  final Audio123840 audio;

  CacheServiceConnection16(Audio123840 audio) {
    this.audio = audio;
  }

  @Override public void onServiceConnected(ComponentName name, IBinder service) {
    ServiceBinder binder = (ServiceBinder)service;
    // Both casts throw ClassCastException if the binder is not a ServiceBinder holding an
    // AudioCacheService.
    audio.audioCacheService = (AudioCacheService)binder.getService();
    audio.cacheConnected = true;
    AudioCacheService ars = audio.audioCacheService;
    ars.requestLoad("Audio123840_cache.dat");
  }

  @Override public void onServiceDisconnected(ComponentName name) {
    // On disconnect the flag is cleared and the PlaylistLoader field is released.
    audio.cacheConnected = false;
    audio.playlistAdapterState = null;
  }
}
