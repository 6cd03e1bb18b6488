package com.fennora.faridlatrach;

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
		Audio123839.fillTrackInfo(audio, item, info);
		Audio123839.refreshTrackInfo(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Audio123839.showTrackTitle(audio, item.getId());
	}

	final Audio123839 audio;
	final LoadedTrack info;
	final AudioItem item;
}
