/*
 * Keeps the activity's cache service reference and bound flag in step with the binding: on connect
 * it reaches the service through the binder, marks it bound and asks it to load state from a fixed
 * file name; on disconnect it clears the flag and the playlist loader.
 */
package com.fennora.faridlatrach;

/** Binds the cache service, then asks it to load its persisted state. */
final class CacheServiceConnection32 implements
		android.content.ServiceConnection {

	/** Owning activity. */
	final Audio123697 activity;

	CacheServiceConnection32(final Audio123697 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(
			final android.content.ComponentName name,
			final android.os.IBinder localService) {
		// Both casts throw ClassCastException unless the binder is a ServiceBinder holding an
		// AudioCacheService.
		activity.cacheService = (AudioCacheService) ((com.fennora.faridlatrach.ServiceBinder) localService)
				.getService();
		activity.cacheConnected = true;
		// The file name is fixed for this activity class.
		activity.cacheService.requestLoad("Audio123697_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final android.content.ComponentName name) {
		activity.cacheConnected = false;
		Audio123697.clearPlaylistLoader(activity);
	}

}
