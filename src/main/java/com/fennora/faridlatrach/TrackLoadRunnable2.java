/*
 * For a loaded track, the dialog fields come from item and loaded through setStreamTrackInfo.
 * Scroll is reset to the top, and showingTrackInfo is set before dialog 2 opens.
 */
package com.fennora.faridlatrach;

final class TrackLoadRunnable2 implements Runnable
{
  final Audio123840 audio;
  final AudioItem item;
  final LoadedTrack loaded;

  TrackLoadRunnable2(final Audio123840 audio, AudioItem item, LoadedTrack loaded) {
    this.audio = audio;
    this.item = item;
    this.loaded = loaded;
  }

  /**
   * Replaces dialog 3 with dialog 2 for the loaded track.
   */
  @Override public final void run() {
    audio.removeDialog(3);
    audio.setStreamTrackInfo(item, loaded);
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    audio.showDialog(2);
  }
}
