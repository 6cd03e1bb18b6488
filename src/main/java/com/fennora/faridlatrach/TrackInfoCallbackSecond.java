/*
 * Handles fetched track info for the Audio123834 screen. It removes dialog 3, clears the task and
 * pending item, and copies the item's title and description plus any artist, album and year into
 * the screen. It then shows dialog 2.
 */
package com.fennora.faridlatrach;

final class TrackInfoCallbackSecond implements TrackInfoListener2 {
    final Audio123834 audio;
    final AudioItem item;

    TrackInfoCallbackSecond(Audio123834 activity, AudioItem itemRef) {
        audio = activity;
        item = itemRef;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.infoTask = null;
        audio.trackInfoTitle = item.getTitle();
        // When no info arrived, artist, album and year become empty strings. Title and description
        // still come from the item, and shoutcast is always blanked.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // ScrollToPositionRunnableSecond scrolls to this value, so resetting it opens the new
        // dialog at the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingTrackInfoItem = null;
        audio.showDialog(2);
    }
}
