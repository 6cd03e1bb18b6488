/*
 * Passes a loaded track to Audio123709.publishTrackInfo together with its item. On error codes -3
 * or -1 it records the failing address in lastBadHtml; other codes are ignored.
 */
package com.fennora.faridlatrach;

final class Audio123709TrackLoadListener implements PlaybackCallback4 {
final Audio123709 activity;
final AudioItem item;

Audio123709TrackLoadListener(Audio123709 audio, AudioItem audioitem)
{
    activity = audio;
    item = audioitem;
}

public final void onTrackLoaded(LoadedTrack loadedtrack)
{
    Audio123709.publishTrackInfo(activity, item, loadedtrack);
}

public final void onError(String s, int i)
{
	switch (i) {
	case -3: 
	case -1:
		activity.lastBadHtml = s;
		break;
	}
}
}
