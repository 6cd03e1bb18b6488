/*
 * Tracks the cache service binding for Audio123850: connecting stores the service, marks it bound
 * and requests a load of this screen's cache file.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt5
  implements ServiceConnection
{
  final Audio123850 audio;

  CacheServiceConnectionAlt5(Audio123850 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.audio.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.audio.cacheServiceBound = true;
    this.audio.cacheService.requestLoad("Audio123850_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.audio.cacheServiceBound = false;
    // The cacheService field itself is kept after disconnect; only the bound flag and the task
    // reference are reset.
    this.audio.playlistTask = null;
  }
}
