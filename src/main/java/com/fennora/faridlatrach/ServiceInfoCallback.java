/*
 * Takes fetched metadata for an item and opens track-info dialog 2 after removing dialog 3. It
 * clears the info task, fills title and description from the item and artist, album and year from
 * the result, then resets the scroll and clears the pending item.
 */
package com.fennora.faridlatrach;

final class ServiceInfoCallback implements TrackInfoListener2 {
	ServiceInfoCallback(Audio122338 audio122338, AudioItem audioItem) {
		this.activity = audio122338;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo track) {
		this.activity.removeDialog(3);
		Audio122338.clearInfoTask(this.activity);
		this.activity.trackInfoTitle = this.item.getTitle();
		// A null result sets artist, album and year to empty, so the previous track's values are
		// not kept.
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
		this.activity.trackInfoDescription = this.item.getDescription();
		Audio122338.resetTrackInfoScrollY(this.activity);
		this.activity.showingTrackInfo = true;
		Audio122338.clearPendingItem(this.activity);
		this.activity.showDialog(2);
	}

	final Audio122338 activity;
	final AudioItem item;
}
