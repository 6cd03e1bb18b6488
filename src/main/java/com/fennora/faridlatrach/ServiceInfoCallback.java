package com.fennora.faridlatrach;

final class ServiceInfoCallback implements TrackInfoListener2 {
	ServiceInfoCallback(Audio122338 audio122338, AudioItem audioItem) {
		this.activity = audio122338;
		this.item = audioItem;
	}

	@Override
	public final void onInfo(TrackInfo track) {
		this.activity.removeDialog(3);
		this.activity.resetTrackInfoState();
		this.activity.trackInfoTitle = this.item.getTitle();
		if (track != null) {
			this.activity.trackInfoArtist = track.getArtist();
			this.activity.trackInfoAlbum = track.getAlbum();
			this.activity.trackInfoYear = track.getYear();
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoComment = this.item.getDescription();
		this.activity.refreshTrackInfoViews();
		this.activity.showingTrackInfo = true;
		this.activity.prepareTrackInfo();
		this.activity.showDialog(2);
	}

	final Audio122338 activity;
	final AudioItem item;
}
