/*
 * Turns the file downloader's broadcasts into state changes on the owning service's cache items,
 * and re-announces them under the service's own actions. Every branch first requires a non-empty
 * FROM_URI that the map already holds, so broadcasts for items that were never added are dropped.
 * DOWNLOADING and DOWNLOADED are passed on with their TO_PATH, and DOWNLOADED also marks the item
 * cached and carries AUTOPLAY through. CANCELLED only changes the state, and ERROR sets the state
 * before it reports.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.fennora.faridlatrach.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String uri = intent.getStringExtra("com.fennora.faridlatrach.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && this.service.cache.hasItem(uri)) {
                String path = intent.getStringExtra("com.fennora.faridlatrach.extra.TO_PATH");
                this.service.cache.setState(uri, CacheState.DOWNLOADING);
                this.service.broadcastDownloading(uri, path);
            }
        }
        // This is a separate if, not an else. An action equals at most one of these strings, so at
        // most one branch runs.
        if ("com.fennora.faridlatrach.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String uri = intent.getStringExtra("com.fennora.faridlatrach.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && this.service.cache.hasItem(uri)) {
                String filename = intent.getStringExtra("com.fennora.faridlatrach.extra.TO_PATH");
                // Marking the item cached is what later lets download reuse the file on disk
                // instead of fetching it again.
                this.service.cache.setCached(uri, true);
                this.service.cache.setState(uri, CacheState.DOWNLOADED);
                boolean autoplay = intent.getBooleanExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false);
                this.service.broadcastDownloaded(uri, filename, autoplay);
            }
        } else if ("com.fennora.faridlatrach.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("com.fennora.faridlatrach.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && this.service.cache.hasItem(uri)) {
                // Nothing is re-broadcast for a cancel; only the item's state records it.
                this.service.cache.setState(uri, CacheState.CANCELLED);
            }
        } else if ("com.fennora.faridlatrach.FileDownloader.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.fennora.faridlatrach.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && this.service.cache.hasItem(uri)) {
                this.service.cache.setState(uri, CacheState.ERROR);
                String error = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
                // A non-empty downloader message is forwarded with the uri as FILE. Without a
                // message, the plain error with an empty FILE is sent.
                if (error != null && error.length() > 0) {
                    this.service.broadcastErrorMessage(uri, error);
                } else {
                    this.service.broadcastError();
                }
            }
        }
    }
}
