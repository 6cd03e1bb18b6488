/*
 * Connects Audio123699 to the AudioCacheService. On connect it stores the service taken from the
 * binder, marks the connection live and asks the service to load the activity's cache file.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection33 implements ServiceConnection {

    final Audio123699 activity;

    CacheServiceConnection33(Audio123699 audio) {
        this.activity = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    	// The binder must be a ServiceBinder, or this cast throws.
    	activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheConnected = true;
        activity.audioCacheService.requestLoad("Audio123699_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // On disconnect the flag drops and Audio123699 drops its playlist loader.
        activity.cacheConnected = false;
        activity.playlistLoader = null;
    }
}
