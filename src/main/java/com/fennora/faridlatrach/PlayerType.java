package com.fennora.faridlatrach;

/**
 * How the player gets its tracks; STREAM (ordinal 0) is the PLAYER_TYPE value the screens send.
 */
public enum PlayerType
{
    STREAM
}
