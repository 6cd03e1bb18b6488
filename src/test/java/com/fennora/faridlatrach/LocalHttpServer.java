/*
 * Serves fixed bodies over HTTP on loopback with the JDK's HttpServer. A single "/" context sends
 * every request to handle(), which looks up the exact request path in two maps filled by serve().
 * The constructor registers the three tones before starting, so they are served as soon as start()
 * returns. serve() may still be called afterwards, and concurrent maps are used because the
 * server's threads read them while a test writes.
 */
package com.fennora.faridlatrach;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loopback server that the track arrays' remote URLs (http://127.0.0.1:18080/...) point at,
 * for tests and for the start command. It serves the shipped tones as remote files and whatever a
 * test adds with serve().
 */
public final class LocalHttpServer
{
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    /**
     * Keyed by request path only: the query string is not part of getPath, so it does not affect
     * the lookup.
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, String> types = new ConcurrentHashMap<String, String>();
    private final HttpServer server;

    private LocalHttpServer() throws IOException
    {
        server = bind();
        server.createContext("/", this::handle);
        for (String tone : new String[] {"tone1.ogg", "tone2.ogg", "tone3.ogg"})
        {
            serve("/" + tone, "audio/ogg", Files.readAllBytes(Paths.get("src/main/assets", tone)));
        }
        server.start();
    }

    /** Waits while another test run on this machine holds the port. */
    private static HttpServer bind() throws IOException
    {
        // Retries up to 600 times at 500 ms, about five minutes, before the bind failure is
        // rethrown.
        for (int attempt = 0; ; attempt++)
        {
            try
            {
                // A backlog of 0 lets the system pick its default queue length.
                return HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            }
            catch (java.net.BindException e)
            {
                if (attempt == 600)
                {
                    throw e;
                }
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException interrupted)
                {
                    // An interrupt ends the wait and surfaces the bind failure.
                    throw e;
                }
            }
        }
    }

    public static LocalHttpServer start() throws IOException
    {
        return new LocalHttpServer();
    }

    /**
     * A later call for the same path replaces the earlier body and type; it returns this so calls
     * can be chained.
     */
    public LocalHttpServer serve(String path, String contentType, byte[] body)
    {
        bodies.put(path, body);
        types.put(path, contentType);
        return this;
    }

    public LocalHttpServer serve(String path, String contentType, String body)
    {
        // Text bodies are sent as their UTF-8 bytes.
        return serve(path, contentType, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public void stop()
    {
        // Stops at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        byte[] body = bodies.get(exchange.getRequestURI().getPath());
        if (body == null)
        {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
        }
        else
        {
            exchange.getResponseHeaders().set("Content-Type", types.get(exchange.getRequestURI().getPath()));
            // The length is known, so the response is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        }
        // Closed on both branches; on the 200 branch the body stream is already closed by the try
        // block.
        exchange.close();
    }
}
