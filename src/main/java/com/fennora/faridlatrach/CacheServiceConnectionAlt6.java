package com.fennora.faridlatrach;

/** Binds the cache service, then asks it to load its persisted state. */
final class CacheServiceConnectionAlt6 implements
		android.content.ServiceConnection {

	/** Owning activity. */
	final Audio123698 activity;

	CacheServiceConnectionAlt6(final Audio123698 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(
			final android.content.ComponentName name,
			final android.os.IBinder localService) {
		activity.audioCacheService = (AudioCacheService) ((com.fennora.faridlatrach.ServiceBinder) localService)
				.getService();
		activity.cacheBound = true;
		// The file name carries the activity name, so each activity loads its own cache state.
		activity.audioCacheService
				.requestLoad("Audio123698_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(
			final android.content.ComponentName name) {
		// The flag is cleared before the playlist loader is dropped.
		activity.cacheBound = false;
		activity.playlistLoader = null;
	}

}
