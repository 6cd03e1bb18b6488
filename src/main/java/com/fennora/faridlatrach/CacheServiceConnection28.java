/*
 * Stores the bound cache service on the activity, marks it connected and asks it to load the named
 * cache file. On disconnect it clears the connected flag and the activity's pending request.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection28
        implements ServiceConnection {
    CacheServiceConnection28(Audio122341 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        ServiceBinder sb = (ServiceBinder) binder;
        activity.cacheService = (AudioCacheService) sb.getService();
        activity.cacheConnected = true;
        activity.cacheService.requestLoad("Audio122341_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheConnected = false;
        Audio122341.clearPendingRequest(activity);
    }

    final Audio122341 activity;
}
