package com.fennora.faridlatrach;

/**
 * Shows dialog 2 for an item without fetched info: only title and extra are filled, and the other
 * fields are empty.
 */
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
    Audio123720.access$5000(activity);
    Audio123720.access$5300(activity);
    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoExtra = item.getInfo();
    Audio123720.access$4600(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
