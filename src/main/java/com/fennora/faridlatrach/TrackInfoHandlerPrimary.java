package com.fennora.faridlatrach;

final class TrackInfoHandlerPrimary implements TrackInfoListener2 {
	final AudioItem item;
	final Audio123721 audio;
	
	TrackInfoHandlerPrimary(Audio123721 audio, AudioItem item){
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfoLoaded(TrackInfo ti) {
		audio.removeDialog(3);
		audio.clearTrackInfo();
		audio.trackInfoTitle = item.getTitle();
		if (ti != null) {
			audio.trackInfoArtist = ti.getArtist();
			audio.trackInfoAlbum = ti.getAlbum();
			audio.trackInfoYear = (ti.getYear());
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoComment = item.getComment();
		audio.updateTrackInfoViews();
		audio.showingTrackInfo = true;
		audio.resetTrackInfoState();
		audio.showDialog(2);
		
	}
}
