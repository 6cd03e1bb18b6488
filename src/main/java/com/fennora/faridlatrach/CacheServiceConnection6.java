package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
  final Audio123825 activity;  
  
  CacheServiceConnection6(final Audio123825 activity) {
    this.activity = activity;
  }
        
  @Override
  public final void onServiceConnected(final ComponentName className, final IBinder service) {
    // The cast assumes the binder is a ServiceBinder wrapping an AudioCacheService.
    activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    activity.cacheBound = true;
    //load the data from state file
    activity.audioCacheService.requestLoad("Audio123825_cache.dat");
  }
  
  @Override
  public final void onServiceDisconnected(final ComponentName className) {
    // The flag is cleared and the pending playlist loader dropped, but audioCacheService stays
    // assigned.
    activity.cacheBound = false;
    activity.playlistLoader = null;
  }
}
