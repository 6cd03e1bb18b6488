package com.fennora.faridlatrach;

/**
 * Told by AudioCacheMap when the state of an entry changes.
 */
public interface AudioCacheListener {
    void onStatusChanged(String uri, CacheState status);
}
