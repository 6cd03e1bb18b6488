/*
 * Tracks the activity's binding to the cache service. On connect it stores the service from the
 * binder, marks it connected and asks it to load Audio123720_cache.dat; on disconnect it clears
 * the flag and playlistLoader.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class MainCacheConnection
  implements ServiceConnection
{
  final Audio123720 activity;
  
  MainCacheConnection(Audio123720 paramAudio123720)
  {
    activity = paramAudio123720;
  }
  
  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder holding an AudioCacheService, or the cast throws.
    activity.cacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    activity.cacheConnected = true;
    activity.cacheService.requestLoad("Audio123720_cache.dat");
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // The cache reference is kept; only cacheConnected is cleared.
    activity.cacheConnected = false;
    activity.playlistLoader = null;
  }
}
