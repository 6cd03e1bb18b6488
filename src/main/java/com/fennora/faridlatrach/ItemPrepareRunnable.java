/*
 * Closes dialog 3, fills the activity's track info from the item and its loaded track, resets the
 * scroll and shows dialog 2.
 */
package com.fennora.faridlatrach;

final class ItemPrepareRunnable
  implements Runnable
{
  final Audio123721 activity;
  final AudioItem item;
  final LoadedTrack track;
  
  ItemPrepareRunnable(Audio123721 paramAudio123721, AudioItem paramAudioItem, LoadedTrack paramLoadedTrack)
  {
    activity = paramAudio123721;
    item = paramAudioItem;
    track = paramLoadedTrack;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    activity.setTrackInfo(item, track);
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.showDialog(2);
    // Called after the dialog is shown; its result is ignored.
    activity.hasNewHtml(item.getUri());
  }
}
