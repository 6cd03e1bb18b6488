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
	public final void onInfoFetched(TrackInfo trackinfo)
	{
		audio.removeDialog(3);
		Audio123839.resetTrackInfo(audio);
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
		audio.trackInfoPath = item.getPath();
		Audio123839.refreshTrackInfo(audio);
		audio.showingTrackInfo = true;
		Audio123839.updateTrackInfoViews(audio);
		audio.showDialog(2);
	}

	final Audio123839 audio;
	final AudioItem item;
}
