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
        audio.bound = true;
        // Requests a load of the fixed file name on every connect, not only the first.
        audio.cacheService.requestLoad("Audio123717_cache.dat");
        int position = Audio123717.getPendingPosition();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // On a lost connection, the flag is cleared and unbindCacheService is called.
        audio.bound = false;
        Audio123717.unbindCacheService(audio);
        int position = Audio123717.getPendingPosition();
    }
}
