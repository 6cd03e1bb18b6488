package com.fennora.faridlatrach;

/**
 * State of one entry of the audio cache map. The download states follow the entry through
 * AudioCacheService and FileDownloader (QUEUED, DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR;
 * READY for a file found on disk or deleted); the screens' cache tasks mark the track that is
 * played with PLAYING, STREAMING, PAUSED or STOPPED. NONE stands for a uri the map does not hold.
 */
public enum CacheState {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    READY,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
