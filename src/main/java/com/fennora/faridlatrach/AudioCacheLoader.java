package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Loads the cache map file named by FILENAME (in the app's files) and answers with a LOADED
 * broadcast carrying the map as AUDIO_CACHE, or ERROR when the file cannot be read. A file not
 * written yet loads as an empty map, so that AudioCacheService takes it as its file and saves the
 * map to it later.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.fennora.faridlatrach.extra.FILENAME");
        Intent reply = new Intent();
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.fennora.faridlatrach.extra.FILENAME", filename);
        AudioCacheMap map = new AudioCacheMap();
        ObjectInputStream in = null;
        try {
            if (getFileStreamPath(filename).exists()) {
                in = new ObjectInputStream(openFileInput(filename));
                map.items = (HashMap<String, CacheItem>) in.readObject();
            }
            reply.setAction("com.fennora.faridlatrach.AudioCacheLoader.broadcast.LOADED");
            reply.putExtra("com.fennora.faridlatrach.extra.AUDIO_CACHE", map);
        } catch (IOException e) {
            reply.setAction("com.fennora.faridlatrach.AudioCacheLoader.broadcast.ERROR");
        } catch (ClassNotFoundException e) {
            reply.setAction("com.fennora.faridlatrach.AudioCacheLoader.broadcast.ERROR");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        sendBroadcast(reply);
    }
}
