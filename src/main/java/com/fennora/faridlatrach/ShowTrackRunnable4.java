/*
 * Swaps loading dialog 3 for track-info dialog 2. It fills stream track info from the item and
 * loaded track, resets the scroll, sets the showing flag, and then passes the item's URI to
 * hasNewHtml.
 */
package com.fennora.faridlatrach;

final class ShowTrackRunnable4
  implements Runnable
{
  final Audio123849 audio;
  final AudioItem item;
  final LoadedTrack source;

  ShowTrackRunnable4(Audio123849 audio, AudioItem item, LoadedTrack source)
  {
    this.audio = audio;
    this.item = item;
    this.source = source;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    this.audio.setStreamTrackInfo(this.item, this.source);
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
    this.audio.hasNewHtml(this.item.getUri());
  }
}
