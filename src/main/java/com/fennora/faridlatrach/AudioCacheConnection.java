/*
 * Once bound, stores the AudioCacheService on the Audio123816 screen, marks it bound and has it
 * load that screen's cache file; on disconnect, clears the bound flag and the callback.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio123816's connection to AudioCacheService: takes the service and has it load this screen's
 * cache file.
 */
final class AudioCacheConnection implements ServiceConnection {

    final Audio123816 audio;

    AudioCacheConnection(Audio123816 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheServiceBound = true;
        // The file name is fixed per screen.
        audio.cacheService.requestLoad("Audio123816_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheServiceBound = false;
        audio.cacheCallback = null;
    }
}
