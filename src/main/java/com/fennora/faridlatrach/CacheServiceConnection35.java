package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection35 implements ServiceConnection {
final Audio123708 activity;

CacheServiceConnection35(Audio123708 audio) {
	activity = audio;
}

public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
{
    activity.cacheService = (AudioCacheService)((ServiceBinder) ibinder).getService();
    activity.cacheBound = true;
    // The cache file name is tied to this activity class, so each activity loads its own cache
    // data.
    activity.cacheService.requestLoad("Audio123708_cache.dat");
    Audio123708.getPlaybackIndex();
}

public final void onServiceDisconnected(ComponentName componentname)
{
	// cacheBound is set false before clearCacheState runs; the cacheService field itself is left
	// as it is.
	activity.cacheBound = false;
	Audio123708.clearCacheState(activity);
	Audio123708.getPlaybackIndex();
}

}
