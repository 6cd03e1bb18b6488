/*
 * Receives the outcome of loading one item's stream info. Success passes the item and info to the
 * activity; failure records the failing address only for two status values.
 */
package com.fennora.faridlatrach;

final class TrackInfoCallback12 implements PlaybackCallback4
{
    final Audio123846 activity;
    final AudioItem item;
    
    TrackInfoCallback12(Audio123846 a, AudioItem i)
    {
        activity = a;
        item = i;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack info)
    {
        // The loaded stream info goes to the activity, which posts the info dialog.
        activity.onTrackInfoLoaded(item, info);
    }
    
    @Override
    public final void onError(String which, int httpStatus)
    {
        // which is the address the load was for, and httpStatus is the status it failed with.
        final String error = "onError: " + httpStatus + " for: " + which;
        switch (httpStatus)
        {
        // Only -1 and -3 store the address in lastMetadataHtml; every other status leaves it
        // unchanged.
        case -1:
        case -3:
            activity.lastMetadataHtml = which;
            break;
        default:
            break;
        }
    }
}
