/*
 * Receives looked-up track details for one item, fills the screen's track-info fields, and swaps
 * dialog 3 for dialog 2.
 */
package com.fennora.faridlatrach;

final class TrackInfoCallback4
    implements TrackInfoListener2 {

  final Audio123828 activity;
  final AudioItem item;

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {

    activity.removeDialog(3);
    activity.trackInfoTask = null;

    activity.trackInfoTitle = item.getTitle();

    // A null result blanks artist, album and year. Title and description always come from the
    // item, and shoutcast is always blank.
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

    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    // The pending item is cleared before showDialog(2), so a new lookup can start once the dialog
    // shows.
    activity.gettingTrackInfoItem = null;
    activity.showDialog(2);
  }

  TrackInfoCallback4(Audio123828 audioMain, AudioItem audioItem) {
    activity = audioMain;
    item = audioItem;
  }
}
