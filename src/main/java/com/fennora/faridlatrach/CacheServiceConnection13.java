/*
 * Connects the activity to the audio cache service: on connect it stores the service, sets
 * cacheBound and asks it to load this activity's cache file; on disconnect it clears cacheBound
 * and the playlist loader.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13 implements ServiceConnection{
	final Audio123835 activity;
	
	 CacheServiceConnection13(Audio123835 outer) {
		this.activity = outer;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.activity.cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		this.activity.cacheBound = true;
		this.activity.cacheService.requestLoad("Audio123835_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.activity.cacheBound = false;
		Audio123835.clearPlaylistLoader(this.activity);
	}
}
