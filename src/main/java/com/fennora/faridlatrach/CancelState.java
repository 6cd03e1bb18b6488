package com.fennora.faridlatrach;

/**
 * State of a PlaylistStore or PlaylistBuilder job. A playlist manager's CANCEL sets CANCELLED
 * from the main thread while the job runs on the service's worker thread.
 */
public enum CancelState
{
    PENDING,
    RUNNING,
    FINISHED,
    CANCELLED
}
