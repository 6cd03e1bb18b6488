/*
 * Shows the loaded track's details: removes dialog 3, applies the stream info from the result,
 * resets the scroll, sets showingTrackInfo, shows dialog 2, then passes the item's URI to
 * isNewUrl.
 */
package com.fennora.faridlatrach;

final class TrackLoadedRunnable8 implements Runnable {
final LoadedTrack result;
final AudioItem item;
final Audio123708 activity;

TrackLoadedRunnable8(Audio123708 audio, AudioItem audioitem, LoadedTrack loadedtrack)
{
    activity = audio;
    item = audioitem;
    result = loadedtrack;
}

public final void run()
{
    activity.removeDialog(3);
    Audio123708.applyStreamInfo(activity, item, result);
    Audio123708.resetTrackInfoScroll(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(2);
    Audio123708.isNewUrl(activity, item.getUri());
}
}
