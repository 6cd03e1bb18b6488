/*
 * Binds Audio123828 to the audio cache service: on connect it stores the service, marks it
 * connected and asks it to load this screen's own cache file; on disconnect it clears the flag and
 * any pending playlist load.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;

final class CacheServiceConnection8 implements ServiceConnection {

  final Audio123828 activity;

  @Override
  public final void onServiceConnected(ComponentName name,
      android.os.IBinder service) {

    // The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw.
    AudioCacheService svc = (AudioCacheService) ((ServiceBinder) service)
        .getService();
    activity.audioCacheService = svc;
    activity.cacheConnected = true;
    svc.requestLoad("Audio123828_cache.dat");

  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    activity.cacheConnected = false;
    // audioCacheService keeps its last reference; only the flag and the pending load are cleared.
    activity.pendingPlaylistLoad = null;

  }

  CacheServiceConnection8(Audio123828 audioScreen) {
    activity = audioScreen;
  }
}
