/*
 * Opens dialog 2 for a loaded track: it closes dialog 3, lets applyTrackInfo fill the activity
 * from the item and result, resets the scroll, sets showingTrackInfo, then passes the item's URI
 * to isNewHtmlUrl.
 */
package com.fennora.faridlatrach;

final class TrackLoadedRunnable2 implements Runnable
{
    final  Audio123836 activity;
    final AudioItem item;
    final LoadedTrack result;

     TrackLoadedRunnable2(Audio123836 outer, AudioItem item, LoadedTrack loadedtrack)
    {
        activity = outer;
        this.item = item;
        result = loadedtrack;
    }

	@Override
	public void run() {
        activity.removeDialog(3);
        Audio123836.applyTrackInfo(activity , item, result);
        Audio123836.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio123836.isNewHtmlUrl(activity, item.getUri());
    }
}
