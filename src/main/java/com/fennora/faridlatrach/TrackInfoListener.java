package com.fennora.faridlatrach;

final class TrackInfoListener
  implements TrackInfoListener2
{
  final Audio123849 audio;
  final AudioItem item;

  TrackInfoListener(Audio123849 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onTrackInfoLoaded(TrackInfo info)
  {
    // Dialog 3 is removed first, so it is gone before dialog 2 opens.
    this.audio.removeDialog(3);
    Audio123849.clearTrackInfoState(this.audio);
    this.audio.trackInfoTitle = this.item.getTitle();
    // A null info still shows the dialog, with empty artist, album and year.
    if (info != null)
    {
      this.audio.trackInfoArtist = info.getArtist();
      this.audio.trackInfoAlbum = info.getAlbum();
      this.audio.trackInfoYear = info.getYear();
    }
    else
    {
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
    }
    // The shoutcast field is always cleared on this path.
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    Audio123849.prepareTrackInfoDialog(this.audio);
    // Raised before showDialog. The dismiss and cancel listeners lower it.
    this.audio.showingTrackInfo = true;
    Audio123849.resetTrackInfoFields(this.audio);
    this.audio.showDialog(2);
  }
}
