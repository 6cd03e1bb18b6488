/*
 * Hands Audio123805 the cache service once it is bound, marks the connection live and has the
 * service load this screen's own cache file; a disconnect clears that flag and drops the pending
 * entry.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio123805's connection to AudioCacheService: takes the service and has it load this screen's
 * cache file.
 */
final class Audio123805PlaylistServiceConnection implements ServiceConnection {

	final Audio123805 activity;

	Audio123805PlaylistServiceConnection(Audio123805 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// Both casts throw if the binder is not a ServiceBinder holding an AudioCacheService.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.cacheConnected = true;
		activity.cacheService.requestLoad("Audio123805_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheConnected = false;
		activity.pendingEntry = null;
	}
}
