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
		audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		audio.serviceBound = true;
		// The cache is loaded from this file on every bind.
		audio.audioCacheService.requestLoad("Audio123839_cache.dat");
		Audio123839.getPlaybackMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		audio.serviceBound = false;
		// Losing the service releases cache state held by the activity.
		Audio123839.releaseCacheState(audio);
		Audio123839.getPlaybackMode();
	}

	final Audio123839 audio;
}
