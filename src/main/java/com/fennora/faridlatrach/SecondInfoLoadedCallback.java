/*
 * Handles fetched info for one item: it closes dialog 3, clears the activity's info task, fills
 * the activity's trackInfo fields and opens dialog 2.
 */
package com.fennora.faridlatrach;

final class SecondInfoLoadedCallback implements TrackInfoListener2 {
	final  Audio123836 activity;
	final AudioItem item;
	
	 SecondInfoLoadedCallback(Audio123836 outer, AudioItem item) {
		 this.activity  = outer;
		 this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo){
        activity.removeDialog(3);
        Audio123836.clearInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year, but title and description still come from
        // the item, so dialog 2 opens either way.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio123836.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        Audio123836.clearPendingItem(activity);
        activity.showDialog(2);
	}
}
