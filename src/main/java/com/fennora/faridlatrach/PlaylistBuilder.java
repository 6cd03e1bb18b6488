package com.fennora.faridlatrach;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Builds a Playlist. Screens: new PlaylistBuilder(this).setName(path).addTracks(this, files,
 * titles, descriptions, types)...build(). Playlist managers, to expand a playlist: new
 * PlaylistBuilder(id, name).setDescription(..).addTracks(files, titles, descriptions,
 * types).build(). build() expands each track of type "playlist": it fetches the remote M3U or
 * PLS and puts the tracks it lists in its place. A manager's CANCEL calls cancel() from the main
 * thread while build() runs on the service's worker thread.
 */
public class PlaylistBuilder
{
    private String id;
    private String name;
    private String description;
    private PlaylistLoadMode loadMode;
    private String ownerClass;
    private PlaylistMode playlistMode;
    private RepeatMode repeatMode;
    private final List<String[]> tracks = new ArrayList<String[]>();
    private volatile CancelState state = CancelState.PENDING;


    // Constructor
    //============

    public PlaylistBuilder(Context context)
    {
    }

    public PlaylistBuilder(String id, String name)
    {
        this.id = id;
        this.name = name;
    }


    // Methods
    //========

    /**
     * The playlist's path, which is its name, its folder and (unless given) its id.
     */
    public PlaylistBuilder setName(String name)
    {
        this.name = name;
        return this;
    }

    public PlaylistBuilder setDescription(String description)
    {
        this.description = description;
        return this;
    }

    public PlaylistBuilder setLoadMode(PlaylistLoadMode loadMode)
    {
        this.loadMode = loadMode;
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode)
    {
        this.playlistMode = playlistMode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode repeatMode)
    {
        this.repeatMode = repeatMode;
        return this;
    }

    /**
     * Class name of the screen that owns the playlist.
     */
    public PlaylistBuilder setOwnerClass(String ownerClass)
    {
        this.ownerClass = ownerClass;
        return this;
    }

    /**
     * Adds one track per entry of the four arrays (the screen's track_files, _titles,
     * _descriptions and _types).
     */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types)
    {
        for (int i = 0; i < files.length; i++)
            tracks.add(new String[] {files[i], titles[i], descriptions[i], types[i]});
        return this;
    }

    /**
     * addTracks with the arrays given by their resource ids.
     */
    public PlaylistBuilder addTracks(Context context, int filesResId, int titlesResId, int descriptionsResId,
        int typesResId)
    {
        Resources res = context.getResources();
        return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
            res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
    }

    /**
     * The playlist, or null when the build was cancelled or a remote playlist could not be read.
     */
    public Playlist build()
    {
        synchronized (this)
        {
            if (state == CancelState.CANCELLED)
                return null;
            state = CancelState.RUNNING;
        }
        List<AudioItem> items = new ArrayList<AudioItem>();
        try
        {
            for (String[] track : tracks)
            {
                if (state == CancelState.CANCELLED)
                    return null;
                AudioSourceType type = AudioSourceType.fromName(track[3]);
                if (type == AudioSourceType.PLAYLIST)
                    expand(track, items);
                else
                    items.add(new AudioItem(track[0], track[1], track[2], type));
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            synchronized (this)
            {
                if (state != CancelState.CANCELLED)
                    state = CancelState.FINISHED;
            }
            return null;
        }
        synchronized (this)
        {
            if (state == CancelState.CANCELLED)
                return null;
            state = CancelState.FINISHED;
        }
        return new Playlist(id != null ? id : name, name, description, loadMode, ownerClass, playlistMode,
            repeatMode, items);
    }

    public void cancel()
    {
        synchronized (this)
        {
            state = CancelState.CANCELLED;
        }
    }

    public boolean isCancelled()
    {
        return state == CancelState.CANCELLED;
    }

    /**
     * build() is running.
     */
    public boolean isRunning()
    {
        return state == CancelState.RUNNING;
    }

    /**
     * build() has not started yet.
     */
    public boolean isPending()
    {
        return state == CancelState.PENDING;
    }

    /**
     * Adds the tracks a remote playlist lists, as remote files. An entry without its own title
     * gets the playlist track's title; all get its description.
     */
    private void expand(String[] track, List<AudioItem> items) throws IOException
    {
        URL url = new URL(track[0]);
        String text = fetch(url);
        List<String[]> entries = text.trim().toLowerCase(Locale.US).startsWith("[playlist]")
            ? readPls(text)
            : readM3u(text);
        for (String[] entry : entries)
            items.add(new AudioItem(new URL(url, entry[0]).toString(), entry[1] != null ? entry[1] : track[1],
                track[2], AudioSourceType.REMOTE));
    }

    private static String fetch(URL url) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try
        {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            in.close();
            return out.toString("UTF-8");
        }
        finally
        {
            connection.disconnect();
        }
    }

    /**
     * M3U: one location per line; "#EXTINF:length,title" titles the next one; other # lines are
     * comments.
     */
    private static List<String[]> readM3u(String text)
    {
        List<String[]> entries = new ArrayList<String[]>();
        String title = null;
        for (String line : text.split("\r?\n"))
        {
            line = line.trim();
            if (line.startsWith("#EXTINF:") && line.indexOf(',') >= 0)
                title = line.substring(line.indexOf(',') + 1).trim();
            else if (line.length() > 0 && !line.startsWith("#"))
            {
                entries.add(new String[] {line, title});
                title = null;
            }
        }
        return entries;
    }

    /**
     * PLS: "[playlist]", then FileN=location and TitleN=title, in the order of N.
     */
    private static List<String[]> readPls(String text)
    {
        TreeMap<Integer, String[]> entries = new TreeMap<Integer, String[]>();
        for (String line : text.split("\r?\n"))
        {
            int eq = line.indexOf('=');
            if (eq < 0)
                continue;
            String key = line.substring(0, eq).trim().toLowerCase(Locale.US);
            String value = line.substring(eq + 1).trim();
            int field = key.startsWith("file") ? 0 : key.startsWith("title") ? 1 : -1;
            if (field < 0)
                continue;
            int n = Integer.parseInt(key.substring(field == 0 ? 4 : 5));
            if (!entries.containsKey(n))
                entries.put(n, new String[2]);
            entries.get(n)[field] = value;
        }
        List<String[]> result = new ArrayList<String[]>();
        for (String[] entry : entries.values())
            if (entry[0] != null)
                result.add(entry);
        return result;
    }
}
