/*
 * Binds Audio123803 to AudioCacheService. On connect it stores the service in cacheService, sets
 * cacheConnected and requests a load. On disconnect it clears cacheConnected and drops
 * pendingExpand.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio123803's connection to AudioCacheService: takes the service and has it load this screen's
 * cache file.
 */
final class Audio123803CacheServiceConnection implements ServiceConnection
{
  final Audio123803 audio;

  Audio123803CacheServiceConnection(Audio123803 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
    audio.cacheConnected = true;
    // The file name is a constant, so every connection asks for the same cache file.
    audio.cacheService.requestLoad("Audio123803_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    audio.cacheConnected = false;
    audio.pendingExpand = null;
  }
}
