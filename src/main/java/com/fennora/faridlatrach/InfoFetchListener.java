package com.fennora.faridlatrach;

final class InfoFetchListener
	implements TrackInfoListener2
{
	InfoFetchListener(Audio123838 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onInfoFetched(TrackInfo trackinfo)
	{
		audio.removeDialog(3);
		Audio123838.resetTrackInfo(audio);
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
		Audio123838.refreshTrackInfo(audio);
		audio.showingTrackInfo = true;
		Audio123838.updateTrackInfoViews(audio);
		audio.showDialog(2);
	}

	final Audio123838 audio;
	final AudioItem item;
}
