/*
 * Binds the activity to its cache service. On connect it stores the service, marks it connected
 * and asks it to load this activity's own cache file; on disconnect it clears the flag and the
 * pending request.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection696 implements ServiceConnection {
    final Audio123696 activity;

    CacheServiceConnection696(final Audio123696 a) {
        this.activity = a;
    }

    @Override
    public final void onServiceConnected(final ComponentName component, final IBinder service) {
        // The binder must be a ServiceBinder holding an AudioCacheService, otherwise this cast
        // throws ClassCastException.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheConnected = true;
        this.activity.cacheService.requestLoad("Audio123696_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // Only the flag drops; cacheService keeps its last reference.
        this.activity.cacheConnected = false;
        Audio123696.clearPendingRequest(this.activity);
    }
}
