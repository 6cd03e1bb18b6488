package com.fennora.faridlatrach;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist file in the app's files directory (the ".json" name a screen gives its manager).
 * The file is one JSON object: id, name, description, loadMode, ownerClass, playlistMode,
 * repeatMode and tracks, an array of {uri, title, description, type}. Its age is the file's
 * modification time.
 *
 * Loading: new PlaylistStore(), load(context, name), then unless isCancelled() or isFailed(),
 * check timestamp and readPlaylist(context). Saving: new PlaylistStore(playlist), save(context,
 * name). A manager's CANCEL sets state to CANCELLED from the main thread.
 */
public class PlaylistStore
{
    volatile CancelState state = CancelState.PENDING;
    /**
     * Modification time of the loaded file, in ms since the epoch.
     */
    long timestamp;
    private final Playlist playlist;
    private JSONObject json;
    private boolean failed;


    // Constructor
    //============

    public PlaylistStore()
    {
        this(null);
    }

    public PlaylistStore(Playlist playlist)
    {
        this.playlist = playlist;
    }


    // Methods
    //========

    /**
     * Reads the file. A missing file throws FileNotFoundException; a file that is not a playlist
     * leaves isFailed() true.
     */
    public void load(Context context, String filename) throws IOException
    {
        if (state == CancelState.CANCELLED)
            return;
        state = CancelState.RUNNING;
        try
        {
            FileInputStream in = context.openFileInput(filename);
            try
            {
                timestamp = context.getFileStreamPath(filename).lastModified();
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1)
                    text.write(buffer, 0, n);
                json = new JSONObject(text.toString("UTF-8"));
            }
            finally
            {
                in.close();
            }
        }
        catch (JSONException e)
        {
            failed = true;
        }
        finally
        {
            if (state != CancelState.CANCELLED)
                state = CancelState.FINISHED;
        }
    }

    /**
     * The playlist of the loaded file.
     */
    public Playlist readPlaylist(Context context) throws IOException
    {
        try
        {
            JSONArray array = json.getJSONArray("tracks");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject track = array.getJSONObject(i);
                items.add(new AudioItem(track.optString("uri", null), track.optString("title", null),
                    track.optString("description", null), AudioSourceType.valueOf(track.getString("type"))));
            }
            return new Playlist(json.optString("id", null), json.optString("name", null),
                json.optString("description", null),
                json.has("loadMode") ? PlaylistLoadMode.valueOf(json.getString("loadMode")) : null,
                json.optString("ownerClass", null), PlaylistMode.valueOf(json.getString("playlistMode")),
                RepeatMode.valueOf(json.getString("repeatMode")), items);
        }
        catch (JSONException e)
        {
            throw new IOException(e);
        }
    }

    /**
     * Writes the playlist given to the constructor.
     */
    public void save(Context context, String filename) throws IOException
    {
        if (state == CancelState.CANCELLED)
            return;
        state = CancelState.RUNNING;
        try
        {
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.getItems())
            {
                tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                    .put("description", item.getDescription()).put("type", item.getType().name()));
            }
            JSONObject file = new JSONObject().put("id", playlist.getId()).put("name", playlist.getName())
                .put("description", playlist.getDescription())
                .put("loadMode", playlist.getLoadMode() == null ? null : playlist.getLoadMode().name())
                .put("ownerClass", playlist.getOwnerClass()).put("playlistMode", playlist.getPlaylistMode().name())
                .put("repeatMode", playlist.getRepeatMode().name()).put("tracks", tracks);
            FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try
            {
                out.write(file.toString().getBytes("UTF-8"));
            }
            finally
            {
                out.close();
            }
        }
        catch (JSONException e)
        {
            throw new IOException(e);
        }
        finally
        {
            if (state != CancelState.CANCELLED)
                state = CancelState.FINISHED;
        }
    }

    public boolean isCancelled()
    {
        return state == CancelState.CANCELLED;
    }

    /**
     * The loaded file is not a playlist.
     */
    public boolean isFailed()
    {
        return failed;
    }

    /**
     * A load or save is running.
     */
    public boolean isRunning()
    {
        return state == CancelState.RUNNING;
    }

    /**
     * Neither load nor save has started.
     */
    public boolean isPending()
    {
        return state == CancelState.PENDING;
    }
}
