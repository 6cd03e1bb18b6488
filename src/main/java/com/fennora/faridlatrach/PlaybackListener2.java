/*
 * Playback callback for one item: a loaded track goes to the activity's postTrackInfo, while error
 * codes -3 and -1 store the given string in lastBadHtml; any other code changes nothing.
 */
package com.fennora.faridlatrach;

final class PlaybackListener2
	implements PlaybackCallback4
{
	PlaybackListener2(Audio123839 audio123839, AudioItem audioitem)
	{
		audio = audio123839;
		item = audioitem;
	}

	@Override
	public final void onTrackLoaded(LoadedTrack loadedtrack)
	{
		audio.postTrackInfo(item, loadedtrack);
	}

	@Override
	public final void onError(String s, int i)
	{
		String message = (new StringBuilder()).append("onError: ").append(i).append(" for: ").append(s).toString();
		switch (i)
		{
		case -3: 
		case -1: 
			audio.lastBadHtml = s;
			break;
		}
	}

	final Audio123839 audio;
	final AudioItem item;
}
