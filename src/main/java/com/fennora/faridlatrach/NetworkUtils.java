package com.fennora.faridlatrach;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network checks of the cache: AudioCacheService downloads and deletes only while online, and
 * the screens' cache tasks keep an entry's cached flag only while online and fetch the QUEUED
 * entries while on Wi-Fi. The checks read the application context that AudioCacheService hands
 * over in onCreate; the tasks run only while that service is bound.
 */
public final class NetworkUtils {
    private static Context context;

    private NetworkUtils() {
    }

    static void init(Context context) {
        NetworkUtils.context = context.getApplicationContext();
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    /** True while some network is connected. */
    public static boolean isOnline() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** True while the connected network is Wi-Fi. */
    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
