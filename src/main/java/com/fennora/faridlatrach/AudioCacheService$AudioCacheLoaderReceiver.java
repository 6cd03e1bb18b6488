/*
 * Applies the cache loader's results to the owning service, but only when the reported file name
 * matches the load in progress; a result for any other file is dropped. On a successful load, the
 * map carried in the intent replaces the service's map and becomes the source of cacheFile. Each
 * accepted outcome (loaded, cancelled or error) is re-broadcast and then clears loading and
 * loadingFile, which lets loadCache start another load.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioCacheMap map;
        String action = intent.getAction();
        if ("com.fennora.faridlatrach.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.fennora.faridlatrach.extra.FILENAME");
            // A null name never matches, and a late result for a file that is no longer loading is
            // ignored.
            if (filename != null && filename.equals(this.service.loadingFile)) {
                this.service.cacheFile = filename;
                map = (AudioCacheMap) intent.getParcelableExtra("com.fennora.faridlatrach.extra.AUDIO_CACHE");
                this.service.cache = map;
                // Clearing pendingLoad stops the saver receiver from loading this same file again
                // when a running save ends.
                if (filename.equals(this.service.pendingLoad)) {
                    this.service.pendingLoad = "";
                }
                // The new map gets its listener here, because onCreate only attached one to the
                // map that existed at that time.
                this.service.cache.setListener(new LoadedStoreListener(this));
                this.service.broadcastLoaded(filename);
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        } else if ("com.fennora.faridlatrach.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.fennora.faridlatrach.extra.FILENAME");
            if (filename != null && filename.equals(this.service.loadingFile)) {
                this.service.broadcastCancelled(filename);
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        } else if ("com.fennora.faridlatrach.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.fennora.faridlatrach.extra.FILENAME");
            if (filename != null && filename.equals(this.service.loadingFile)) {
                this.service.broadcastError();
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        }
    }
}
