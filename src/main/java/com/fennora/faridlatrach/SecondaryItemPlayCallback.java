/*
 * Playback callback for one item of the secondary activity: a loaded track goes with its item to
 * postTrackInfo, and error codes -3 and -1 store the error string in lastErrorHtml.
 */
package com.fennora.faridlatrach;

final class SecondaryItemPlayCallback
  implements PlaybackCallback4
{
  final Audio123721 activity;
  final AudioItem item;
  
  SecondaryItemPlayCallback(Audio123721 paramAudio123721, AudioItem paramAudioItem)
  {
    activity = paramAudio123721;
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
    switch (paramInt)
    {
    // Only these two codes are kept; for example, -2 leaves lastErrorHtml as it was.
    case -3: 
    case -1: 
      activity.lastErrorHtml = paramString;
      break;
    default: 
      break;
    }
  }
}
