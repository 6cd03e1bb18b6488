/*
 * Shows the track-info dialog 2 with only the item's title and description. Artist, album, year
 * and shoutcast are blanked and the scroll is reset to the top, after dialog 3 is removed and the
 * metadata task and pending track are dropped.
 */
package com.fennora.faridlatrach;

final class ResetTrackRunnable2
  implements Runnable
{
  final Audio123849 audio;
  final AudioItem item;

  ResetTrackRunnable2(Audio123849 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    this.audio.metadataTask = null;
    this.audio.pendingTrack = null;
    this.audio.trackInfoTitle = this.item.getTitle();
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
  }
}
