package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheConnection
  implements ServiceConnection
{
  final Audio123721 activity;
  
  SecondaryCacheConnection(Audio123721 paramAudio123721)
  {
    activity = paramAudio123721;
  }
  
  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // cacheConnected is set when the cache connects and cleared on disconnect. The cache then loads
    // this activity's own file.
    activity.cacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    activity.cacheConnected = true;
    activity.cacheService.requestLoad("Audio123721_cache.dat");
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // The cache reference is kept; only cacheConnected is cleared.
    activity.cacheConnected = false;
    activity.trackInfoLoader = null;
  }
}
