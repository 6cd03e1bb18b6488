package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {

    final Audio123818 activity;

    CacheServiceConnection3(Audio123818 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The cache service counts as usable once cacheConnected is set; loading then starts from
        // Audio123818_cache.dat.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheConnected = true;
        activity.audioCacheService.requestLoad("Audio123818_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Disconnection clears cacheConnected before the pending playlist loader is dropped.
        activity.cacheConnected = false;
        activity.pendingPlaylistLoad = null;
    }
}
