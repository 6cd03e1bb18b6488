package com.fennora.faridlatrach;

final class TrackInfoRunnable2 implements Runnable {
  final Audio123825 activity;  
  final AudioItem item;
  
  TrackInfoRunnable2(final Audio123825 activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  /**
   * Shows the same dialog without fetched info: only the title and description are filled, and artist,
   * album, year and shoutcast are emptied.
   */
  @Override
  public final void run() {
    //show the dialog with only the item's own title and description
    activity.removeDialog(3);
    activity.infoTask = null;
    activity.trackInfoItem = null;
    activity.trackInfoTitle = this.item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = this.item.getDescription();
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
