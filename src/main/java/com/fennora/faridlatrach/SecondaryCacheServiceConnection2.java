/*
 * Binds the secondary activity to the cache service. Connect stores the service from the binder,
 * marks it connected and asks it to load this activity's own cache file. Disconnect drops the
 * connection state.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheServiceConnection2 implements ServiceConnection {

    SecondaryCacheServiceConnection2(Audio123853 audio_fs) {
        this.audio = audio_fs;
    }


    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder)binder).getService();
        audio.cacheConnected = true;
        // This name differs from the one CacheServiceConnection25 requests, so each activity loads
        // separate cache data.
        audio.audioCacheService.requestLoad("Audio123853_cache.dat");
    }


    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // cacheConnected and the loader reference are cleared; audioCacheService keeps its
        // reference.
        audio.cacheConnected = false;
        Audio123853.clearPlaylistLoader(audio);
    }


          private final Audio123853 audio;

}
