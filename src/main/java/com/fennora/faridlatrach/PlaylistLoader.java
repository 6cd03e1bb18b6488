package com.fennora.faridlatrach;

/**
 * The calls of the audio cache map. AudioCacheMap holds the entries; AudioCacheService answers the
 * same calls for the screens by delegating to its map. Every entry is keyed by its track's uri.
 */
public interface PlaylistLoader {
    /** Stores the position to resume the track at. */
    void setProgress(String uri, int progress);

    /** Path inside the cache folder that the track is downloaded to. */
    String getTempPath(String uri);

    String getDisplayName(String uri);

    void setListener(AudioCacheListener listener);

    void setItem(String uri, int coverImage, CacheState status);

    void setFilePath(String uri, String path);

    /** The entry, or CacheItem.empty() for a uri the map does not hold. */
    CacheItem getItem(String uri);

    boolean hasItem(String uri);

    /** The entry's state, or CacheState.NONE. */
    CacheState getStatus(String uri);

    /** Sets the entry's state, adding the entry if the map does not hold it yet. */
    void setState(String uri, CacheState status);

    boolean isCached(String uri);

    void setCached(String uri, boolean value);

    /** Path of the track's file in the cache, or "". */
    String getCacheFilePath(String uri);

    /** Folder the tracks are downloaded to. */
    String getCacheFolder();
}
