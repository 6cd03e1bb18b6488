package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the map given as AUDIO_CACHE to the file named by FILENAME (in the app's files) and
 * answers with a SAVED broadcast, or ERROR when the file cannot be written.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.fennora.faridlatrach.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.fennora.faridlatrach.extra.AUDIO_CACHE");
        Intent reply = new Intent();
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.fennora.faridlatrach.extra.FILENAME", filename);
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(openFileOutput(filename, MODE_PRIVATE));
            out.writeObject(map.items);
            out.close();
            out = null;
            reply.setAction("com.fennora.faridlatrach.AudioCacheSaver.broadcast.SAVED");
        } catch (IOException e) {
            reply.setAction("com.fennora.faridlatrach.AudioCacheSaver.broadcast.ERROR");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        sendBroadcast(reply);
    }
}
