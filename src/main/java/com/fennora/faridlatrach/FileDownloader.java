/*
 * Start requests are queued on one worker thread, while cancels only mark a uri that the worker
 * polls while copying. The pending count changes only on the main thread, dropping through the
 * handler after each download, and the service stops itself at zero.
 */
package com.fennora.faridlatrach;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads FROM_URI over HTTP to the file TO_PATH, one request after the other, and reports by
 * broadcast: DOWNLOADING when the transfer starts, then DOWNLOADED, CANCELLED or ERROR (with
 * ERROR_MESSAGE). ACCEPT_HEADER is sent as the Accept header; a reply whose content type starts
 * with one of UNACCEPTABLE_MIME_TYPES is an error. The CANCEL action stops the running download of
 * FROM_URI.
 */
public class FileDownloader extends Service {
    /**
     * One thread, so queued downloads run strictly one after another and their broadcasts never
     * interleave.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Created on the main thread, where the service is constructed, so runnables posted to it
     * touch pending on that thread only.
     */
    private final Handler handler = new Handler();
    /** Uris whose running download is to stop. */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());
    /** Downloads handed to the executor and not finished; the service stops when none is left. */
    private int pending;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if ("com.fennora.faridlatrach.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            // With nothing pending there is nothing to stop, so the service ends; otherwise the
            // worker sees the uri after its next buffer write.
            if (pending > 0) {
                cancelled.add(intent.getStringExtra("com.fennora.faridlatrach.extra.FROM_URI"));
            } else {
                stopSelf();
            }
        } else {
            // Counted before queueing, so a CANCEL that arrives before the worker starts still
            // sees a pending download.
            pending++;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    download(intent);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pending--;
                            // For example, two queued downloads raise pending to 2; finishing them
                            // takes it to 1 and then 0, and only then does the service stop.
                            if (pending == 0) {
                                stopSelf();
                            }
                        }
                    });
                }
            });
        }
        // If the process is killed, the service is not restarted with the lost requests.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Downloads already queued may still run after shutdown, but no new ones are accepted.
        executor.shutdown();
    }

    final void download(Intent intent) {
        String uri = intent.getStringExtra("com.fennora.faridlatrach.extra.FROM_URI");
        String path = intent.getStringExtra("com.fennora.faridlatrach.extra.TO_PATH");
        String accept = intent.getStringExtra("com.fennora.faridlatrach.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.fennora.faridlatrach.extra.UNACCEPTABLE_MIME_TYPES");
        File file = new File(path);
        String error = null;
        boolean stopped = false;
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        // A cancel left over from an earlier download of the uri does not stop this one.
        cancelled.remove(uri);
        broadcast("com.fennora.faridlatrach.FileDownloader.broadcast.DOWNLOADING", uri, path);
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            // This call connects; any status but 200 becomes the error text, e.g. "HTTP 404 Not
            // Found" when the server sends that reason.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            String type = connection.getContentType();
            if (type != null && unacceptable != null) {
                for (String unwanted : unacceptable) {
                    // Prefix match, so an entry "text/html" rejects a reply typed "text/html;
                    // charset=utf-8".
                    if (type.startsWith(unwanted)) {
                        throw new IOException("Unacceptable content type " + type);
                    }
                }
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            // The cancel check follows each write, so at most one more buffer of up to 8192 bytes
            // lands in the file before the loop ends.
            while (!stopped && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                stopped = cancelled.contains(uri);
            }
        } catch (IOException e) {
            error = e.getMessage();
        } finally {
            close(out);
            close(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
        // An error wins over a cancel, and in both cases the partly written file is removed.
        if (error != null) {
            file.delete();
            Intent reply = new Intent("com.fennora.faridlatrach.FileDownloader.broadcast.ERROR");
            reply.addCategory(Intent.CATEGORY_DEFAULT);
            reply.putExtra("com.fennora.faridlatrach.extra.FROM_URI", uri);
            reply.putExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE", error);
            sendBroadcast(reply);
        } else if (stopped) {
            file.delete();
            broadcast("com.fennora.faridlatrach.FileDownloader.broadcast.CANCELLED", uri, path);
        } else {
            Intent reply = new Intent("com.fennora.faridlatrach.FileDownloader.broadcast.DOWNLOADED");
            reply.addCategory(Intent.CATEGORY_DEFAULT);
            reply.putExtra("com.fennora.faridlatrach.extra.FROM_URI", uri);
            reply.putExtra("com.fennora.faridlatrach.extra.TO_PATH", path);
            // AUTOPLAY is passed through from the request, and is false when it was absent.
            reply.putExtra("com.fennora.faridlatrach.extra.AUTOPLAY", intent.getBooleanExtra("com.fennora.faridlatrach.extra.AUTOPLAY", false));
            sendBroadcast(reply);
        }
    }

    private static void close(Closeable stream) {
        if (stream != null) {
            try {
                // Close failures are ignored so the remaining stream and the connection are still
                // released.
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Used for DOWNLOADING and CANCELLED, which carry only the uri and path; ERROR and DOWNLOADED
     * are built inline for their other extras.
     */
    private void broadcast(String action, String uri, String path) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fennora.faridlatrach.extra.FROM_URI", uri);
        intent.putExtra("com.fennora.faridlatrach.extra.TO_PATH", path);
        sendBroadcast(intent);
    }
}
