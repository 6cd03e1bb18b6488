/*
 * Binds Audio123829 to the audio cache service: on connect it stores the service, marks it bound
 * and asks it to load this screen's own cache file; on disconnect it clears the flag and the
 * playlist being loaded.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;

final class CacheServiceConnectionB implements ServiceConnection {

  final Audio123829 activity;

  @Override
  public final void onServiceConnected(ComponentName name,
      android.os.IBinder service) {

    // The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw.
    AudioCacheService svc = (AudioCacheService) ((ServiceBinder) service)
        .getService();
    activity.audioCacheService = svc;
    activity.cacheServiceBound = true;
    svc.requestLoad("Audio123829_cache.dat");

  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    activity.cacheServiceBound = false;
    // audioCacheService keeps its last reference; only the flag and loadingPlaylist are cleared.
    activity.loadingPlaylist = null;

  }

  CacheServiceConnectionB(Audio123829 audioScreen) {
    activity = audioScreen;
  }
}
