package com.fennora.faridlatrach;

/**
 * Why a playlist moves to its next track: MANUAL for the next button, COMPLETION when AudioService
 * finished a track.
 */
public enum AdvanceReason
{
    MANUAL,
    COMPLETION
}
