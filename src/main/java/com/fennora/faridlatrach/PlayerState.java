package com.fennora.faridlatrach;

/**
 * State of AudioService's player. Its name() travels in the STATE extra of the STATE_CHANGED
 * broadcast, which the screens read back with valueOf.
 */
public enum PlayerState
{
    Stopped,
    Preparing,
    Playing,
    Paused
}
