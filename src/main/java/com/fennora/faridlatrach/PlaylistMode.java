package com.fennora.faridlatrach;

/**
 * Order in which a playlist plays: as listed, or in its shuffled order.
 */
public enum PlaylistMode
{
    SEQUENTIAL,
    SHUFFLE
}
