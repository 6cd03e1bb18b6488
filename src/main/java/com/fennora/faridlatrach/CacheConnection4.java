/*
 * Connects an Audio123722 to its cache service: a connect stores the AudioCacheService from the
 * ServiceBinder and marks it connected, and either event ends by calling getRepeatMode on the
 * activity.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection4 implements ServiceConnection {
	final Audio123722 activity;
	
	CacheConnection4(Audio123722 activity){
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder b;
		
		b = (ServiceBinder) service;
		activity.cacheService = (AudioCacheService) b.getService();
		activity.cacheConnected = true;
		
		// The load request needs cacheService to be set, so it must follow the assignment above.
		activity.cacheService.requestLoad("Audio123722_cache.dat");
		activity.getRepeatMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// A disconnect clears cacheConnected and then the stored service state.
		activity.cacheConnected = false;
		activity.loadingMetadata = null;
		activity.getRepeatMode();
	}
}
