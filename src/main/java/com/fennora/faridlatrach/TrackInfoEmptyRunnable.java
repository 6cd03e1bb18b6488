/*
 * Shows the track info dialog for an item without fetched metadata. It removes dialog 3 and clears
 * the info task and pending item. Title and description come from the item, the other fields are
 * set to empty strings, and then dialog 2 is shown.
 */
package com.fennora.faridlatrach;

final class TrackInfoEmptyRunnable implements Runnable {
final Audio123708 activity;
final AudioItem item;

TrackInfoEmptyRunnable(Audio123708 audio, AudioItem audioitem)
{
	activity = audio;
	item = audioitem;
}

public final void run()
{
	activity.removeDialog(3);
	Audio123708.clearInfoTask(activity);
	Audio123708.clearPendingItem(activity);
    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    Audio123708.resetTrackInfoScroll(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(2);
}
}
