package com.fennora.faridlatrach;

/**
 * How a screen's playlist is loaded. Every screen builds its playlist with AUTOMATIC.
 */
public enum PlaylistLoadMode
{
    AUTOMATIC
}
