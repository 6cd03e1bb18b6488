/*
 * Tracks the cache service binding for Audio123849: connecting stores the service, marks it bound
 * and asks it to load this screen's own cache file.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection23
  implements ServiceConnection
{
  final Audio123849 audio;

  CacheServiceConnection23(Audio123849 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.audio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.audio.isBoundToCacheService = true;
    // The file name is fixed per screen, so Audio123849 and Audio123850 ask for separate cache
    // files.
    this.audio.audioCacheService.requestLoad("Audio123849_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.audio.isBoundToCacheService = false;
    // On disconnect the bound flag drops and the loader reference is cleared.
    this.audio.loadingPlaylist = null;
  }
}
