/*
 * Replaces dialog 3 with dialog 2 for a loaded track on Audio123841. It fills the info through
 * setTrackInfo, resets the scroll and sets showingTrackInfo, then passes the item's URI to
 * isNewHtml.
 */
package com.fennora.faridlatrach;

final class TrackLoadRunnableAlt implements Runnable
{
  final Audio123841 audio;
  final AudioItem item;
  final LoadedTrack loaded;

  TrackLoadRunnableAlt(final Audio123841 audio, AudioItem item, LoadedTrack loaded) {
    this.audio = audio;
    this.item = item;
    this.loaded = loaded;
  }

  @Override public final void run() {
    audio.removeDialog(3);
    audio.setTrackInfo(item, loaded);
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    audio.showDialog(2);
    audio.isNewHtml(item.getUri());
  }
}
