/*
 * Tracks the activity's link to the cache service. On connection it stores the service, marks it
 * connected and asks it to load this activity's own cache file. On disconnection it clears the
 * connected flag and the pending source.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection38 implements ServiceConnection {
    final Audio123715 activity;


    CacheServiceConnection38(Audio123715 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.mCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.mCacheConnected = true;
        activity.mCacheService.requestLoad("Audio123715_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.mCacheConnected = false;
        activity.mPendingSource = null;
    }
}
