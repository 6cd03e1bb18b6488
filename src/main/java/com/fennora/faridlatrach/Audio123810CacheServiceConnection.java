/*
 * Hands Audio123810 the cache service once it is bound, marks the connection live and has the
 * service load this screen's own cache file; a disconnect clears that flag and calls the
 * activity's static clearLoadingPlaylist.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio123810's connection to AudioCacheService: takes the service and has it load this screen's
 * cache file.
 */
final class Audio123810CacheServiceConnection implements ServiceConnection {

    final Audio123810 audio;

    Audio123810CacheServiceConnection(Audio123810 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Both casts throw if the binder is not a ServiceBinder holding an AudioCacheService.
        audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheConnected = true;
        audio.cacheService.requestLoad("Audio123810_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheConnected = false;
        Audio123810.clearLoadingPlaylist(audio);
    }
}
