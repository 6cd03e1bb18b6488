/*
 * Playback callback for one item: a loaded track is passed with that item to loadTrackInfo, and
 * errors -3 and -1 store the failing URL in lastMetadataHtml.
 */
package com.fennora.faridlatrach;

final class TrackLoadListener2
  implements PlaybackCallback4
{
  final Audio123849 audio;
  final AudioItem item;

  TrackLoadListener2(Audio123849 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onError(String url, int code)
  {
    String message = "onError: " + code + " for: " + url;
    switch (code)
    {
    case -3:
    case -1:
      this.audio.lastMetadataHtml = url;
      break;
    // Every other error code is ignored.
    default:
      break;
    }
  }

  @Override
  public final void onTrackLoaded(LoadedTrack track)
  {
    this.audio.loadTrackInfo(this.item, track);
  }
}
