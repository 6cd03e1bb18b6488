/*
 * Shows dialog 2 for an item without fetched track info: it closes dialog 3, clears the info task
 * and pending item, and fills only the title and description, leaving the other trackInfo fields
 * blank.
 */
package com.fennora.faridlatrach;

final class ItemLoadRunnable2
  implements Runnable
{
  final Audio123720 activity;
  final AudioItem item;
  
  ItemLoadRunnable2(Audio123720 paramAudio123720, AudioItem paramAudioItem)
  {
    activity = paramAudio123720;
    item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    activity.infoTask = null;
    activity.pendingItem = null;
    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
