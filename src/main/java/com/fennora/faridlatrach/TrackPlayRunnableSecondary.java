/*
 * Replaces dialog 3 with dialog 2 on the Audio123723, after applyTrackInfo fills it from the item
 * and LoadedTrack with scroll reset, then calls differsFromLastBadHtml with the item URI.
 */
package com.fennora.faridlatrach;

final class TrackPlayRunnableSecondary implements Runnable {
	final LoadedTrack loadedTrack;
	final AudioItem item;
	final Audio123723 audio;
	
	TrackPlayRunnableSecondary(Audio123723 audio, AudioItem item, LoadedTrack track){
		this.audio = audio;
		this.item = item;
		this.loadedTrack = track;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		Audio123723.applyTrackInfo(audio, item, loadedTrack);
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		audio.differsFromLastBadHtml(item.getUri());		
	}
}
