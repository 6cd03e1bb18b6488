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
        // The load request uses a file name tied to this activity, separate from Audio123852's
        // file.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder)binder).getService();
        audio.playerAttached = true;
        audio.audioCacheService.requestLoad("Audio123853_cache.dat");
        Audio123853.access$4800();
    }


    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only playerAttached is cleared; audioCacheService keeps its reference.
        audio.playerAttached = false;
        Audio123853.access$7800(audio);
        Audio123853.access$4800();
    }


          private final Audio123853 audio;

}
