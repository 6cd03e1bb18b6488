/*
 * Playback callback for one item: a loaded track is passed with that item to postTrackInfo, and
 * error codes -3 and -1 store the error string in lastHtml.
 */
package com.fennora.faridlatrach;

final class MainItemPlayCallback
  implements PlaybackCallback4
{
  final Audio123720 activity;
  final AudioItem item;
  
  MainItemPlayCallback(Audio123720 paramAudio123720, AudioItem paramAudioItem)
  {
    activity = paramAudio123720;
    item = paramAudioItem;
  }
  
  @Override
  public final void onTrackLoaded(LoadedTrack paramLoadedTrack)
  {
    activity.postTrackInfo(item, paramLoadedTrack);
  }
  
  @Override
  public final void onError(String paramString, int paramInt)
  {
    new StringBuilder("onError: ").append(paramInt).append(" for: ").append(paramString).toString();
    // Any other code, for example -2, leaves lastHtml unchanged.
    switch (paramInt)
    {
    case -3: 
    case -1: 
      activity.lastHtml = paramString;
      break;
    default: 
      break;
    }
  }
}
