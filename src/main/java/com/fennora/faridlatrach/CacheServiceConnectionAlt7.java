package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt7 implements ServiceConnection {

	final Audio123709 activity;

	CacheServiceConnectionAlt7(Audio123709 audio) {
		activity = audio;
	}

	public final void onServiceConnected(ComponentName componentname,
			IBinder ibinder) {
		activity.cacheService = (AudioCacheService) ((ServiceBinder) ibinder)
				.getService();
		activity.cacheBound = true;
		// The file name is specific to this activity class, so each activity reads its own cache
		// data.
		activity.cacheService.requestLoad("Audio123709_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName componentname) {
		// Only cacheBound marks the loss of the connection; the cacheService field is kept as it
		// is.
		activity.cacheBound = false;
		Audio123709.clearPlaylistLoadTask(activity);
	}

}
