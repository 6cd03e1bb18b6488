package com.fennora.faridlatrach;

/**
 * Formats the milliseconds of AudioService's position and duration for the time views:
 * 83000 gives "1:23", 3723000 gives "1:02:03".
 */
public final class TimeFormatter
{
    private TimeFormatter()
    {
    }

    public static String format(int millis)
    {
        int totalSeconds = millis / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0)
        {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }
}
