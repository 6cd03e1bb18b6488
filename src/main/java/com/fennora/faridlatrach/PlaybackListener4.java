/*
 * Forwards a loaded track, together with the item it was requested for, to postTrackInfo. On an
 * error with code -3 or -1 it records the failing string in lastBadHtml and ignores other codes.
 */
package com.fennora.faridlatrach;

final class PlaybackListener4 implements PlaybackCallback4 {
	final AudioItem item;
	final Audio122637 audioActivity;
	
	PlaybackListener4(Audio122637 audioactivity, AudioItem audioitem) {
		audioActivity = audioactivity;
		item = audioitem;
	}
	
	@Override
	public final void onTrackLoaded(LoadedTrack playlisttrack) {
		audioActivity.postTrackInfo(item, playlisttrack);
	}
	
	@Override
	public final void onError(String s, int flags) {
		String s1 = "onError: " + flags + " for: " + s;
		switch (flags) {
		case -3:
		case -1:
			audioActivity.lastBadHtml = s;
			break;
		}
	}
}
