package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding, with cacheConnected reflecting whether it is connected.
 */
final class CacheServiceConnection10
    implements ServiceConnection {

    /**
     * The activity.
     */
    final Audio123831 activity;

    /**
     * Constructor.
     *
     * @param activity The activity.
     */
    CacheServiceConnection10 (final Audio123831 activity) {

        this.activity = activity;

    } /* CacheServiceConnection10 */


    /**
     * Called when the cache service is connected.
     *
     * @param className  The component name.
     * @param rawService The service binder.
     */
    @Override
    public void onServiceConnected (final ComponentName className,
                                    final IBinder rawService) {

        ServiceBinder binder = (ServiceBinder) rawService;
        activity.cacheService = (AudioCacheService) binder.getService();
        // cacheConnected is set true before the load is requested. The cache file name is fixed, so
        // every run loads the same file.
        activity.cacheConnected = true;

        /*
         * Request the cache file to be loaded.
         */
        activity.cacheService.requestLoad ("Audio123831_cache.dat");

    } /* onServiceConnected */


    /**
     * Called when service is disconnected.
     *
     * @param className The component name.
     */
    @Override
    public void onServiceDisconnected (ComponentName className) {

        // When the service is lost, cacheConnected is cleared before the pending playlist loader is
        // dropped.
        activity.cacheConnected = false;
        activity.loader = null;

    } /* onServiceDisconnected */


} /* class CacheServiceConnection10 */
