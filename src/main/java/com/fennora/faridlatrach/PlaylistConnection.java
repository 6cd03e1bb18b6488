/*
 * Stores the bound AudioCacheService on the Audio123812 screen, sets its connected flag and asks
 * for the screen's cache file; on disconnect it clears that flag and the screen's playlistLoadTask
 * reference.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio123812's connection to AudioCacheService: takes the service and has it load this screen's
 * cache file.
 */
final class PlaylistConnection implements ServiceConnection
{
    final Audio123812 audio;

    PlaylistConnection(Audio123812 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The binder must be a ServiceBinder, or this cast throws.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheConnected = true;
        // Runs only after the service field and flag are set.
        audio.audioCacheService.requestLoad("Audio123812_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        audio.cacheConnected = false;
        audio.playlistLoadTask = null;
    }
}
