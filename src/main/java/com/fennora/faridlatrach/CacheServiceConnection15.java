/*
 * Binds the activity to the cache service: on connect it stores the service, marks it connected
 * and asks it to load the cache file; on disconnect it clears the connected flag.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection15
	implements ServiceConnection
{
	CacheServiceConnection15(Audio123839 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		// The binder is cast to ServiceBinder, so the bound service must hand back one.
		audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		audio.cacheServiceConnected = true;
		audio.audioCacheService.requestLoad("Audio123839_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		audio.cacheServiceConnected = false;
		// Losing the service drops the activity's playlist loader.
		audio.playlistLoader = null;
	}

	final Audio123839 audio;
}
