/*
 * Connects Audio123717 to AudioCacheService. On connect it stores the service, sets cacheConnected
 * and asks the service to load Audio123717_cache.dat; on disconnect it clears the flag and the
 * pending playlist.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.os.IBinder;

final class CacheServiceConnection39 implements android.content.ServiceConnection {
    final Audio123717 audio;

    CacheServiceConnection39(Audio123717 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        audio.cacheConnected = true;
        // The load is requested only after the service field and the flag are both set.
        audio.cacheService.requestLoad("Audio123717_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // On a lost connection, the flag and the pending playlist are cleared.
        audio.cacheConnected = false;
        audio.pendingPlaylist = null;
    }
}
