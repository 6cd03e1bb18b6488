/*
 * Forwards a loaded track for item to audio.showTrackInfo, and records the product id for some
 * playback errors.
 */
package com.fennora.faridlatrach;

final class PlaybackListener3 implements PlaybackCallback4
{
  final Audio123840 audio;
  final AudioItem item;

  PlaybackListener3(final Audio123840 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override public void onTrackLoaded(LoadedTrack track) {
    audio.showTrackInfo(item, track);
  }

  @Override public void onError(String productId, int errorCode) {
    String msg = "onError: " + errorCode + " for: " + productId;
    // Codes -3 and -1 store productId in audio.lastBadHtml; every other code is ignored.
    switch(errorCode) {
      case -3 :
      case -1 : {
        audio.lastBadHtml = productId;
      } break;

      default : {
      } break;
    }
  }
}
