/*
 * Replaces dialog 3 with dialog 2 on the Audio123722, after setTrackInfo fills it from the item
 * and its LoadedTrack with scroll reset, then calls hasNewHtml with the item URI.
 */
package com.fennora.faridlatrach;

final class TrackPlayRunnablePrimary implements Runnable {
	final LoadedTrack loadedTrack;
	final AudioItem item;
	final Audio123722 audio;
	
	TrackPlayRunnablePrimary(Audio123722 audio, AudioItem item, LoadedTrack track){
		this.audio = audio;
		this.item = item;
		this.loadedTrack = track;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.setTrackInfo(item, loadedTrack);
		audio.infoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		audio.hasNewHtml(item.getUri());		
	}
}
