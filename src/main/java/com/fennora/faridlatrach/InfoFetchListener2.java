/*
 * Receives the fetched track info for one item, removes dialog 3, fills the activity's track-info
 * fields and shows dialog 2. Title and description always come from the item; artist, album and
 * year come from the result, or become empty strings when it is null, and the scroll offset is
 * reset to the top.
 */
package com.fennora.faridlatrach;

final class InfoFetchListener2
	implements TrackInfoListener2
{
	InfoFetchListener2(Audio123839 audio123839, AudioItem audioitem)
	{
		audio = audio123839;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		audio.removeDialog(3);
		audio.infoTask = null;
		audio.trackInfoTitle = item.getTitle();
		if (trackinfo != null)
		{
			audio.trackInfoArtist = trackinfo.getArtist();
			audio.trackInfoAlbum = trackinfo.getAlbum();
			audio.trackInfoYear = trackinfo.getYear();
		} else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.gettingTrackInfo = null;
		audio.showDialog(2);
	}

	final Audio123839 audio;
	final AudioItem item;
}
