/*
 * Handles the cache saver's outcomes for the file named in the owning service's savingFile and
 * ignores results for any other name. Every accepted outcome is re-broadcast, clears saving and
 * savingFile, and then starts any load queued in pendingLoad. This completes requestLoad's
 * sequence of saving the current file before loading the requested one. For example, with
 * cacheFile "a", requestLoad("b") sets pendingLoad to "b" and saves "a"; the SAVED result for "a"
 * then calls loadCache("b").
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.fennora.faridlatrach.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.fennora.faridlatrach.extra.FILENAME");
            if (filename != null && filename.equals(this.service.savingFile)) {
                this.service.broadcastSaved(filename);
                this.service.saving = false;
                this.service.savingFile = "";
                // pendingLoad is the argument to loadCache, so it is cleared only after the call.
                if (this.service.pendingLoad != null && this.service.pendingLoad.length() > 0) {
                    this.service.loadCache(this.service.pendingLoad);
                    this.service.pendingLoad = "";
                }
            }
        } else if ("com.fennora.faridlatrach.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.fennora.faridlatrach.extra.FILENAME");
            if (filename != null && filename.equals(this.service.savingFile)) {
                this.service.broadcastCancelled(filename);
                this.service.saving = false;
                this.service.savingFile = "";
                // A cancelled or failed save still moves on to the queued load, so a load request
                // is not lost when its save does not finish.
                if (this.service.pendingLoad != null && this.service.pendingLoad.length() > 0) {
                    this.service.loadCache(this.service.pendingLoad);
                    this.service.pendingLoad = "";
                }
            }
        } else if ("com.fennora.faridlatrach.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.fennora.faridlatrach.extra.FILENAME");
            if (filename != null && filename.equals(this.service.savingFile)) {
                this.service.broadcastError();
                this.service.saving = false;
                this.service.savingFile = "";
                if (this.service.pendingLoad != null && this.service.pendingLoad.length() > 0) {
                    this.service.loadCache(this.service.pendingLoad);
                    this.service.pendingLoad = "";
                }
            }
        }
    }
}
