/*
 * Handles the result of a track-info lookup for one item: closes dialog 3, clears the task and
 * pending item, fills the activity's trackInfo fields and shows dialog 2.
 */
package com.fennora.faridlatrach;

final class ItemInfoCallback
  implements TrackInfoListener2
{
  final Audio123720 activity;
  final AudioItem item;
  
  ItemInfoCallback(Audio123720 paramAudio123720, AudioItem paramAudioItem)
  {
    activity = paramAudio123720;
    item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    activity.removeDialog(3);
    activity.infoTask = null;
    activity.trackInfoTitle = item.getTitle();
    // A null result leaves artist, album and year blank; title and description always come from
    // the item.
    if (paramTrackInfo != null)
    {
      activity.trackInfoArtist = paramTrackInfo.getArtist();
      activity.trackInfoAlbum = paramTrackInfo.getAlbum();
      activity.trackInfoYear = paramTrackInfo.getYear();
    }
    else
    {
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
