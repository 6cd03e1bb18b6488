package com.fennora.faridlatrach;

/**
 * Audio123805's listener for the tags of a file: fills the track info fields and shows the dialog.
 */
final class Audio123805FileInfoListener implements TrackInfoListener2 {

	final Audio123805 activity;
	final AudioItem item;

	Audio123805FileInfoListener(Audio123805 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		activity.infoLoadTask = null;
		activity.trackInfoTitle = item.getTitle();
		// A file that could not be read shows empty artist, album and year.
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.pendingItem = null;
		activity.showDialog(2);
	}
}
