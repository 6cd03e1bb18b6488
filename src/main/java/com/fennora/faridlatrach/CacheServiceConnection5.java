package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ServiceConnection for the AudioCacheService.
// On connect: sets cacheConnected=true and triggers the cache load.
// On disconnect: sets cacheConnected=false and clears the service references.
final class CacheServiceConnection5 implements ServiceConnection {
	final Audio123824 audio;

	CacheServiceConnection5(Audio123824 audio) {
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName componentname,
			IBinder ibinder) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder)
				.getService();
		// cacheConnected follows the cache service binding: true on connect, false on disconnect.
		audio.cacheConnected = true;
		// The load is requested on every connect, including a rebind after a disconnect.
		audio.audioCacheService.requestLoad("Audio123824_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName componentname) {
		audio.cacheConnected = false;
		audio.playlistHelper = null;
	}
}
