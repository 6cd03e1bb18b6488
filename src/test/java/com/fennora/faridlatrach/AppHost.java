package com.fennora.faridlatrach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part that Robolectric leaves out, for the start command and the screen tests: it
 * starts the services the app asks for (one instance each, kept as the system keeps them), hands
 * the bound services' binders to bindService, has external storage mounted, plays a 2 s track from any source in MediaPlayer,
 * and serves the loopback URLs of the track arrays: the tones, a remote playlist (/playlist.m3u), a
 * live stream (/stream) and its Shoutcast status page (/7.html).
 */
public final class AppHost
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    private final LocalHttpServer server;
    private int startId;
    private final Intent cache = new Intent(app, AudioCacheService.class);

    private AppHost() throws IOException
    {
        server = LocalHttpServer.start()
            .serve("/playlist.m3u", "audio/x-mpegurl", "#EXTM3U\n#EXTINF:2,Remote Tone B\n"
                + LocalHttpServer.BASE + "/tone2.ogg\n#EXTINF:2,Remote Tone C\n" + LocalHttpServer.BASE + "/tone3.ogg\n")
            .serve("/stream", "audio/ogg", java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/tone3.ogg")))
            .serve("/7.html", "text/html", "<html><body>1,1,2,32,1,128,Tone Radio</body></html>");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Robolectric hands the binder registered last to every bindService but those bound by an
        // intent registered for it: AudioService's goes last, as the screens bind AudioService with
        // several intents, and AudioCacheService's is registered for the intent the screens bind it by.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cache, cache.getComponent(),
            service(AudioCacheService.class).onBind(cache));
        for (Class<? extends Service> bound : new Class[] {AudioCacheService.class, AudioService.class})
        {
            shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, bound), service(bound).onBind(new Intent(app, bound)));
        }
    }

    public static AppHost start() throws IOException
    {
        return new AppHost();
    }

    public LocalHttpServer server()
    {
        return server;
    }

    /** The running instance of a service, created on first use. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type)
    {
        Service service = services.get(type);
        if (service == null)
        {
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return (T) service;
    }

    /**
     * Delivers the started services' intents and runs the main looper until, for the given time,
     * nothing more is asked (background work posts its answers back to the main looper).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void pump(long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        do
        {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null)
            {
                // Robolectric logs a bindService as a start too; the system starts nothing for it.
                if (started.filterEquals(cache))
                    continue;
                Class<? extends Service> type = (Class) Class.forName(started.getComponent().getClassName());
                service(type).onStartCommand(started, 0, ++startId);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        while (System.currentTimeMillis() < end);
    }

    /** Pumps as above until the condition holds; false if it did not within the given time. */
    public boolean await(java.util.function.BooleanSupplier condition, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                return false;
            }
            pump(0);
        }
        return true;
    }

    public void stop()
    {
        server.stop();
    }
}
