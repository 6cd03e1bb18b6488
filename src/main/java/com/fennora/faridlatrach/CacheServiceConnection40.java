/*
 * Service connection that stores the bound cache service on the audio screen, marks it connected
 * and asks it to load its cache data file.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection40 implements ServiceConnection {
    final Audio123718 audio;

    CacheServiceConnection40(Audio123718 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to ServiceBinder, so the bound service must return that type or this
        // throws ClassCastException.
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.audio.cacheConnected = true;
        // The load request is sent only after cacheService is assigned, because the call goes
        // through that field.
        this.audio.cacheService.requestLoad("Audio123718_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // On disconnect the active flag drops and the pending loader is cleared.
        this.audio.cacheConnected = false;
        this.audio.pendingLoader = null;
    }
}
