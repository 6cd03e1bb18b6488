package com.fennora.faridlatrach;

/**
 * Where a banner goes among the music controls.
 */
public enum AdPosition {
    NONE
}
