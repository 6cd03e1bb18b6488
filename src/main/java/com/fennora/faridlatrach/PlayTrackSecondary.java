package com.fennora.faridlatrach;

final class PlayTrackSecondary implements Runnable {
	final AudioItem item;
	final Audio123722 audio;
	
	PlayTrackSecondary(Audio123722 audio, AudioItem item){
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.clearTrackInfo();
		audio.resetTrackInfoState();
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.infoComment = item.getComment();
		audio.updateTrackInfoViews();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
