package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioCacheService connection handler.
 */
final class CacheServiceConnection9 implements ServiceConnection {
    final Audio123830 audio;

    CacheServiceConnection9(Audio123830 audio) {
        this.audio = audio;
    }

	/**
	 * cacheConnected is set before requestLoad, and the cache is always loaded from the same fixed
	 * file name.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.cacheConnected = true;
		audio.cacheService.requestLoad("Audio123830_cache.dat");
	}

	/**
	 * cacheConnected is cleared before the cache state is cleared.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		audio.cacheConnected = false;
		audio.loader = null;
	}
}
