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
		audio.postTrackInfo(item, loadedTrack);
		audio.updateTrackInfoViews();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		audio.loadTrackInfo(item.getKey());		
	}
}
