/*
 * Playback callback for one item. A loaded track goes to postTrackInfoFor with that item, and
 * error codes -3 and -1 store the reported url in lastMetadataHtml; other codes are ignored.
 */
package com.fennora.faridlatrach;

final class ServiceTrackListener implements PlaybackCallback4 {
	ServiceTrackListener(Audio122338 audio122338, AudioItem audioItem) {
		this.activity = audio122338;
		this.item = audioItem;
	}

	@Override
	public final void onError(String url, int errorCode) {
		String s = "onError: " + errorCode + " for: " + url;
		switch (errorCode) {
			case -3:
			case -1:
				this.activity.lastMetadataHtml = url;
		}
	}

	@Override
	public final void onTrackLoaded(LoadedTrack loadedTrack) {
		Audio122338.postTrackInfoFor(this.activity, this.item, loadedTrack);
	}

	final Audio122338 activity;
	final AudioItem item;
}
