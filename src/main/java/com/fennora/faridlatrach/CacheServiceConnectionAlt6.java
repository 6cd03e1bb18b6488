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
		activity.serviceBound = true;
		// The file name carries the activity name, so each activity loads its own cache state.
		activity.audioCacheService
				.requestLoad("Audio123698_cache.dat");
		Audio123698.getPlaylistIndex();
	}

	@Override
	public final void onServiceDisconnected(
			final android.content.ComponentName name) {
		// The flag is cleared before the disconnect handler runs, so it sees the unbound state.
		activity.serviceBound = false;
		Audio123698.handleCacheDisconnect(activity);
		Audio123698.getPlaylistIndex();
	}

}
