package com.fennora.faridlatrach;

/**
 * Status of a screen's playlist manager. The managers store name() under STATUS in their
 * preferences and send it in the STATUS extra; readers turn it back with valueOf.
 */
public enum PlaylistStatus
{
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
