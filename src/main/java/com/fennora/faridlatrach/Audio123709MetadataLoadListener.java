/*
 * Receives loaded metadata for one item, removes dialog 3, and fills the activity's track-info
 * fields from the item and metadata before setting showingTrackInfo and showing dialog 2.
 */
package com.fennora.faridlatrach;

final class Audio123709MetadataLoadListener implements TrackInfoListener2 {
final Audio123709 activity;
final AudioItem item;

Audio123709MetadataLoadListener(Audio123709 audio, AudioItem audioitem)
{
	activity = audio;
	item = audioitem;
}

public final void onTrackInfo(TrackInfo trackinfo)
{
	activity.removeDialog(3);
	Audio123709.clearInfoTask(activity);
	activity.trackInfoTitle = item.getTitle();
    // A null result blanks artist, album and year rather than leaving values from an earlier item.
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
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    Audio123709.resetTrackInfoScroll(activity);
    activity.showingTrackInfo = true;
    Audio123709.clearPendingItem(activity);
    activity.showDialog(2);
}
}
