/*
 * Passes the result of loading an item's track data back to the Audio123821 activity. A loaded
 * track goes to showTrackInfo together with the item captured at construction. For some error
 * codes, the error message is kept on the activity.
 */
package com.fennora.faridlatrach;

/**
 * Forwards track loading callbacks to the host activity's
 * {@code handleLoadedTrack} method and records failed addresses.
 */
final class TrackLoadCallback implements PlaybackCallback4
{
    final Audio123821 owner;
    final AudioItem item;

    TrackLoadCallback(Audio123821 activity, AudioItem audioItem)
    {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack parsedTrack)
    {
        owner.showTrackInfo(item, parsedTrack);
    }

    @Override
    public final void onError(String errorMessage, int responseCode)
    {
        String status = "onError: " + responseCode + " for: " + errorMessage;
        // Only codes -1 and -3 store the message in lastBadHtml; any other code changes nothing.
        switch (responseCode)
        {
            case -1:
            case -3:
                owner.lastBadHtml = errorMessage;
                break;
            default:
                break;
        }
    }
}
