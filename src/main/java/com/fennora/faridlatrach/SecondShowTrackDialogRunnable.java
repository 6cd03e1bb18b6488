/*
 * Opens dialog 2 for an item without fetched details: it closes dialog 3, clears the info task and
 * pending item, takes title and description from the item and blanks artist, album, year and
 * shoutcast.
 */
package com.fennora.faridlatrach;

final class SecondShowTrackDialogRunnable implements Runnable {
	final  Audio123836 activity;
	final AudioItem item;
	
	 SecondShowTrackDialogRunnable(Audio123836  outer, AudioItem item) {
		this.activity = outer;
		this.item = item;
	}

	@Override
	public void run() {
		this.activity.removeDialog(3);
		Audio123836.clearInfoTask(this.activity);
        Audio123836.clearPendingItem(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio123836.resetTrackInfoScroll(this.activity );
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);		
	}
}
