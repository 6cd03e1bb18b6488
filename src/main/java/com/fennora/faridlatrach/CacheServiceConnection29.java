/*
 * Connects Audio122636 to the cache service. On connection it stores the service taken from the
 * binder, marks the cache as connected and asks the service to load the player's cache file. On
 * disconnection it clears that flag.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection29 implements ServiceConnection {
    final Audio122636 player;

    CacheServiceConnection29(Audio122636 audio) {
        this.player = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, otherwise the
        // casts throw ClassCastException.
        this.player.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.player.cacheConnected = true;
        this.player.cacheService.requestLoad("Audio122636_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.player.cacheConnected = false;
        // Disconnect clears the flag and the player's loader; cacheService itself is not
        // reset here.
        this.player.infoLoader = null;
    }
}
