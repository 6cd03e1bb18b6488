/*
 * On connect, stores the cache service from the binder, sets cacheConnected and asks the service
 * to load a fixed cache file name. On disconnect, clears the flag and the activity's pending
 * request.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection27 implements ServiceConnection {
	CacheServiceConnection27(Audio122338 audio122338) {
		this.activity = audio122338;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		Audio122338 activity = this.activity;
		activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
		this.activity.cacheConnected = true;
		this.activity.cacheService.requestLoad("Audio122338_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		this.activity.cacheConnected = false;
		Audio122338.clearPendingRequest(this.activity);
	}

	final Audio122338 activity;
}
