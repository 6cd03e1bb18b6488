package com.fennora.faridlatrach;

/**
 * Removes dialog 3, stores the loaded track's info for the item, resets scroll, shows dialog 2,
 * then calls isNewTrack with the item's URI, discarding its result.
 */
final class TrackLoadedRunnable3
	implements Runnable
{
	TrackLoadedRunnable3(Audio123839 audio123839, AudioItem audioitem, LoadedTrack loadedtrack)
	{
		audio = audio123839;
		item = audioitem;
		info = loadedtrack;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		audio.setTrackInfo(item, info);
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		audio.isNewTrack(item.getUri());
	}

	final Audio123839 audio;
	final LoadedTrack info;
	final AudioItem item;
}
