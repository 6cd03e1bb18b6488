/*
 * Binds the activity to the audio cache service. On connect it stores the service, marks it
 * connected and asks it to load the saved cache state file.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection {
  final Audio123826 activity;  
  
  AltCacheServiceConnection(final Audio123826 activity) {
    this.activity = activity;
  }
        
  @Override
  public final void onServiceConnected(final ComponentName className, final IBinder service) {
    activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
    activity.cacheConnected = true;
    //load the data from state file
    activity.cacheService.requestLoad("Audio123826_cache.dat");
  }
  
  @Override
  public final void onServiceDisconnected(final ComponentName className) {
    // Only the flag and the pending playlist loader are cleared; cacheService keeps its last
    // reference.
    activity.cacheConnected = false;
    //make sure progress not updated when cache is inactive
    activity.playlistLoader = null;
  }
}
