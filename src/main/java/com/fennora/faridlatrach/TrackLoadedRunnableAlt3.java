/*
 * Displays a loaded track for Audio123709. It removes dialog 3 and applies the result's stream
 * info, then resets the scroll and shows dialog 2.
 */
package com.fennora.faridlatrach;

final class TrackLoadedRunnableAlt3 implements Runnable {
	
final Audio123709 activity;
final AudioItem item;
final LoadedTrack result;

TrackLoadedRunnableAlt3(Audio123709 audio, AudioItem item,
		LoadedTrack loaded) {
	activity = audio;
	this.item = item;
	this.result = loaded;
}

@Override
public final void run() {
    activity.removeDialog(3);
    Audio123709.applyStreamInfo(activity, item, result);
    Audio123709.resetTrackInfoScroll(activity);
    // The flag is set before showDialog, then the URI is handed to isNewUrl last.
    activity.showingTrackInfo = true;
    activity.showDialog(2);
    Audio123709.isNewUrl(activity, item.getUri());
}
}
