package com.fennora.faridlatrach;

/**
 * Shows the track-info dialog for an item with no fetched details: removes dialog 3, clears the
 * pending task and gettingTrackInfo, takes title and description from the item, blanks every other
 * field, resets scroll and shows dialog 2.
 */
final class ShowTrackRunnable22
	implements Runnable
{
	ShowTrackRunnable22(Audio123839 audio123839, AudioItem audioitem)
	{
		audio = audio123839;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		audio.infoTask = null;
		audio.gettingTrackInfo = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

	final Audio123839 audio;
	final AudioItem item;
}
