package com.fennora.faridlatrach;

final class TrackInfoCallback4
    implements TrackInfoListener2 {

  final Audio123828 activity;
  final AudioItem item;

  @Override
  public final void onTrackInfoLoaded(TrackInfo trackInfo) {

    activity.removeDialog(3);
    // Old values are cleared first so the refresh shows only this item's info.
    Audio123828
    .clearTrackInfo(activity);

    activity.trackInfoTitle = item.getTitle();

    // Without track info, artist, album and year fall back to empty strings. Shoutcast is always
    // empty.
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
    activity.trackInfoDetail = item.getDetail();

    Audio123828
    .refreshTrackInfo(activity);
    activity.showingTrackInfo = true;
    Audio123828
    .resetLoadingState(activity);
    activity.showDialog(2);
  }

  TrackInfoCallback4(Audio123828 audioMain, AudioItem audioItem) {
    activity = audioMain;
    item = audioItem;
  }
}
