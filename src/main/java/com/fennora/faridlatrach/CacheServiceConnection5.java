package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ServiceConnection for the AudioCacheService.
// On connect: sets uiReady=true and triggers the cache load.
// On disconnect: sets uiReady=false and clears the service references.
final class CacheServiceConnection5 implements ServiceConnection {
	final Audio123824 audio;

	CacheServiceConnection5(Audio123824 audio) {
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName componentname,
			IBinder ibinder) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder)
				.getService();
		// uiReady follows the cache service binding: true on connect, false on disconnect.
		audio.uiReady = true;
		// The load is requested on every connect, including a rebind after a disconnect.
		audio.audioCacheService.requestLoad("Audio123824_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName componentname) {
		audio.uiReady = false;
		audio.playlistHelper = null;
	}
}
