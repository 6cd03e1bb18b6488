package com.fennora.faridlatrach;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A screen's list of tracks with its current track, its play order (as listed, or shuffled) and
 * its repeat mode. Built by PlaylistBuilder, read and written by PlaylistStore. The name is the
 * path the screen gives the builder (e.g. "Audio123850/playlist_576087_608504_123850"); it is also
 * the folder that asset tracks are named relative to.
 */
public class Playlist
{
    private final String id;
    private final String name;
    private final String description;
    private final PlaylistLoadMode loadMode;
    private final String ownerClass;
    private final List<AudioItem> items;
    /**
     * Item indexes in play order: 0..n-1 while SEQUENTIAL, a permutation after shuffle().
     */
    private final List<Integer> order = new ArrayList<Integer>();
    private PlaylistMode playlistMode;
    private RepeatMode repeatMode;
    private int currentIndex = -1;
    private PlayerState playerState = PlayerState.Stopped;


    // Constructor
    //============

    Playlist(String id, String name, String description, PlaylistLoadMode loadMode, String ownerClass,
        PlaylistMode playlistMode, RepeatMode repeatMode, List<AudioItem> items)
    {
        this.id = id;
        this.name = name;
        this.description = description;
        this.loadMode = loadMode;
        this.ownerClass = ownerClass;
        this.playlistMode = playlistMode == null ? PlaylistMode.SEQUENTIAL : playlistMode;
        this.repeatMode = repeatMode == null ? RepeatMode.OFF : repeatMode;
        this.items = items;
        for (int i = 0; i < items.size(); i++)
            order.add(i);
    }


    // Static methods
    //===============

    /**
     * Whether a screen's tracks need expanding, that is whether one of them is a remote playlist.
     * Such screens load their playlist through their playlist manager.
     */
    public static boolean isExpandable(Context context, int trackTypesResId, int filesResId)
    {
        Resources res = context.getResources();
        String[] types = res.getStringArray(trackTypesResId);
        String[] files = res.getStringArray(filesResId);
        for (int i = 0; i < types.length && i < files.length; i++)
            if (AudioSourceType.fromName(types[i]) == AudioSourceType.PLAYLIST)
                return true;
        return false;
    }

    /**
     * Screens call this before comparing the service's playlist with theirs. Comparisons keep no
     * state in this model, so there is nothing to prepare.
     */
    public static void prepareComparison()
    {
    }


    // Methods
    //========

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Folder of the asset tracks: the playlist's name. An asset opens as folder + "/" + uri.
     */
    public String getFolder()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    PlaylistLoadMode getLoadMode()
    {
        return loadMode;
    }

    String getOwnerClass()
    {
        return ownerClass;
    }

    public int size()
    {
        return items.size();
    }

    public boolean isValidIndex(int index)
    {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index)
    {
        return items.get(index);
    }

    public String getItemUri(int index)
    {
        return items.get(index).getUri();
    }

    /**
     * Index of the first item that isSameAs the given one, or -1.
     */
    public int indexOf(AudioItem item)
    {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).isSameAs(item))
                return i;
        return -1;
    }

    /**
     * Index of the first item with this URI, or -1.
     */
    public int indexOfUri(String uri)
    {
        for (int i = 0; i < items.size(); i++)
            if (uri != null && uri.equals(items.get(i).getUri()))
                return i;
        return -1;
    }

    /**
     * -1 while no track is current.
     */
    public int getCurrentIndex()
    {
        return currentIndex;
    }

    public void setCurrentIndex(int index)
    {
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index)
    {
        return index == currentIndex;
    }

    public AudioItem getCurrentItem()
    {
        return isValidIndex(currentIndex) ? items.get(currentIndex) : null;
    }

    public PlaylistMode getPlaylistMode()
    {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode mode)
    {
        playlistMode = mode;
    }

    public RepeatMode getRepeatMode()
    {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode)
    {
        repeatMode = mode;
    }

    public PlayerState getPlayerState()
    {
        return playerState;
    }

    public void setPlayerState(PlayerState state)
    {
        playerState = state;
    }

    /**
     * Makes a new random play order of all items. It is used while the mode is SHUFFLE.
     */
    public void shuffle()
    {
        Collections.shuffle(order);
    }

    /**
     * Moves to the next track in play order and tells whether there is one to play. With
     * ONE_TRACK a COMPLETION stays on the current track. At the end of the order only ALL_TRACKS
     * starts again from the first; otherwise the index stays and the result is false. With no
     * current track the first in order becomes current.
     */
    public boolean next(AdvanceReason reason)
    {
        if (items.isEmpty())
            return false;
        if (repeatMode == RepeatMode.ONE_TRACK && reason == AdvanceReason.COMPLETION && isValidIndex(currentIndex))
            return true;
        int position = positionOf(currentIndex) + 1;
        if (position >= order.size())
        {
            if (repeatMode != RepeatMode.ALL_TRACKS)
                return false;
            position = 0;
        }
        currentIndex = indexAt(position);
        return true;
    }

    /**
     * Moves to the previous track in play order. At the first one only ALL_TRACKS goes round to
     * the last; otherwise the index stays and the result is false.
     */
    public boolean previous()
    {
        if (items.isEmpty())
            return false;
        int position = positionOf(currentIndex) - 1;
        if (position < 0)
        {
            if (repeatMode != RepeatMode.ALL_TRACKS)
                return false;
            position = order.size() - 1;
        }
        currentIndex = indexAt(position);
        return true;
    }

    /**
     * Identity: whether this is the very playlist object given (a screen's list handed to the
     * service).
     */
    public boolean isSameAs(Object other)
    {
        return this == other;
    }

    /**
     * Whether the other is the same playlist, perhaps another copy of it (loaded, expanded): same id.
     */
    public boolean matches(Playlist other)
    {
        return other != null && id != null && id.equals(other.id);
    }

    /**
     * Whether the other plays its items in the same order as this one (a list both share, or
     * neither shuffled).
     */
    public boolean hasSameOrder(Playlist other)
    {
        return other != null && order.equals(other.order);
    }

    List<AudioItem> getItems()
    {
        return items;
    }

    private int indexAt(int position)
    {
        return playlistMode == PlaylistMode.SHUFFLE ? order.get(position) : position;
    }

    private int positionOf(int index)
    {
        return playlistMode == PlaylistMode.SHUFFLE ? order.indexOf(index) : index;
    }
}
