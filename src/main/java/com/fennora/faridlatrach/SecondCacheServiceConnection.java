/*
 * Ties an Audio123836 activity to the audio cache service. On connect it stores the service, sets
 * cacheBound and asks the service to load the activity's own cache file; on disconnect it clears
 * cacheBound and the activity's playlist loader.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondCacheServiceConnection implements ServiceConnection {
    /**
     * The Audio123836.
     */
    final Audio123836 activity;
    
    /**
     * Instantiates a new cache service connection.
     *
     * @param activity the Audio123836
     */
    SecondCacheServiceConnection(final Audio123836 activity) {
        this.activity = activity;
    }
    
    /* (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
     */
    @Override
    public void onServiceConnected(final ComponentName className, final IBinder service) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        this.activity.cacheBound = true;
        // Audio123835 passes a different file name at this point, so each activity asks for its
        // own cache file.
        this.activity.cacheService.requestLoad("Audio123836_cache.dat");
    }
    
    /* (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
     */
    @Override
    public void onServiceDisconnected(final ComponentName className) {
        this.activity.cacheBound = false;
        Audio123836.clearPlaylistLoader(this.activity);
    }
}
