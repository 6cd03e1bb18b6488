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
    activity.audioCacheService = (AudioCacheService)((ServiceBinder) ibinder).getService();
    activity.cacheBound = true;
    // The cache file name is tied to this activity class, so each activity loads its own cache
    // data.
    activity.audioCacheService.requestLoad("Audio123708_cache.dat");
}

public final void onServiceDisconnected(ComponentName componentname)
{
	// cacheBound is set false before the playlist loader is dropped; the audioCacheService field
	// itself is left as it is.
	activity.cacheBound = false;
	Audio123708.clearPlaylistLoadTask(activity);
}

}
