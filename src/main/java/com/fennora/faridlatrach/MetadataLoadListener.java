/*
 * Takes the track info fetched for one item, removes dialog 3 and clears the info task. It then
 * fills the activity's title, artist, album, year and description, and shows dialog 2.
 */
package com.fennora.faridlatrach;

final class MetadataLoadListener implements TrackInfoListener2 {
final Audio123708 activity;
final AudioItem item;

MetadataLoadListener(Audio123708 audio, AudioItem audioitem)
{
	activity = audio;
	item = audioitem;
}

public final void onTrackInfo(TrackInfo trackinfo)
{
	activity.removeDialog(3);
	Audio123708.clearInfoTask(activity);
	activity.trackInfoTitle = item.getTitle();
    // A null result leaves artist, album and year as empty strings instead of null.
    if (trackinfo != null)
    {
    	activity.trackInfoArtist = trackinfo.getArtist();
    	activity.trackInfoAlbum = trackinfo.getAlbum();
    	activity.trackInfoYear = trackinfo.getYear();
    } else
    {
    	activity.trackInfoArtist = "";
    	activity.trackInfoAlbum = "";
    	activity.trackInfoYear = "";
    }
    // The shoutcast field is blanked on every call.
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    Audio123708.resetTrackInfoScroll(activity);
    activity.showingTrackInfo = true;
    Audio123708.clearPendingItem(activity);
    activity.showDialog(2);
}
}
