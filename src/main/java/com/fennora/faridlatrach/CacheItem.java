package com.fennora.faridlatrach;

import java.io.Serializable;

/**
 * One entry of the audio cache map, kept per track uri. AudioCacheMap sets its fields; screens
 * read it through AudioCacheService.getItem(uri).
 */
public class CacheItem implements Serializable {
    private static final long serialVersionUID = 1L;

    CacheState state = CacheState.NONE;
    /** True once the track's file was downloaded to filePath. */
    boolean cached;
    String filePath = "";
    /** Position to resume the track at; screens reset it with setProgress(uri, 0). */
    int progress;
    int coverImage;

    /** The entry that stands for a uri the map does not hold. */
    static CacheItem empty() {
        return new CacheItem();
    }

    public boolean isCached() {
        return cached;
    }

    public CacheState getState() {
        return state;
    }
}
