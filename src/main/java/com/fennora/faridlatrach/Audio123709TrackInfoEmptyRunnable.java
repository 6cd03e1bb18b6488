/*
 * Shows Audio123709's track info dialog from the item's title and description only. It removes
 * dialog 3, calls clearInfoTask and clearPendingItem, blanks the artist, album, year and Shoutcast
 * fields, resets the scroll and then shows dialog 2.
 */
package com.fennora.faridlatrach;

final class Audio123709TrackInfoEmptyRunnable implements Runnable {
final Audio123709 activity;
final AudioItem item;

Audio123709TrackInfoEmptyRunnable(Audio123709 audio, AudioItem audioitem)
{
	activity = audio;
	item = audioitem;
}

public final void run()
{
	activity.removeDialog(3);
	Audio123709.clearInfoTask(activity);
	Audio123709.clearPendingItem(activity);
    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    Audio123709.resetTrackInfoScroll(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(2);
}
}
