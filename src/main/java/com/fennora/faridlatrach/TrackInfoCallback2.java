package com.fennora.faridlatrach;

final class TrackInfoCallback2 implements TrackInfoListener2 {
  final Audio123825 activity;  
  final AudioItem item;
  
  TrackInfoCallback2(final Audio123825 activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  /**
   * A null trackInfo still shows dialog 2, with artist, album and year emptied. Title and
   * description always come from the item.
   */
  @Override
  public final void onTrackInfo(final TrackInfo trackInfo) {
    //track info may be missing, the dialog is shown in any case
    activity.removeDialog(3);
    activity.infoTask = null;
    activity.trackInfoTitle = this.item.getTitle();
    if (trackInfo != null) {
      activity.trackInfoArtist = trackInfo.getArtist();
      activity.trackInfoAlbum = trackInfo.getAlbum();
      activity.trackInfoYear = trackInfo.getYear();
    } else {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    // The shoutcast field is always cleared on this path.
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = this.item.getDescription();
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    // The pending item is dropped before dialog 2 is shown.
    activity.trackInfoItem = null;
    activity.showDialog(2);
  }
}
