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

  /**
   * Shows the track info dialog with only title and description. Artist, album, year and shoutcast
   * are blanked.
   */
  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    Audio123849.clearTrackInfoState(this.audio);
    Audio123849.resetTrackInfoFields(this.audio);
    this.audio.trackInfoTitle = this.item.getTitle();
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    Audio123849.prepareTrackInfoDialog(this.audio);
    // Raised before showDialog. The dismiss and cancel listeners lower it again.
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
  }
}
