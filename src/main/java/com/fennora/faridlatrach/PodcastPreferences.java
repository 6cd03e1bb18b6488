package com.fennora.faridlatrach;

import android.content.Context;

/**
 * The player type the screens read in onStart. Only STREAM exists, so it is always the answer.
 */
public final class PodcastPreferences
{
    private PodcastPreferences()
    {
    }

    public static PlayerType getPlayerType(Context context)
    {
        return PlayerType.STREAM;
    }
}
