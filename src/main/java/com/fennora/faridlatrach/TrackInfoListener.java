/*
 * Receives fetched track info for one item and opens dialog 2 with it. Title and description come
 * from the item, artist, album and year come from the result, and the shoutcast text is blanked.
 */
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
  public final void onTrackInfo(TrackInfo info)
  {
    // Clearing metadataTask here and pendingTrack below marks the fetch finished, so
    // CancelLoadListener2 then has nothing to cancel.
    this.audio.removeDialog(3);
    this.audio.metadataTask = null;
    this.audio.trackInfoTitle = this.item.getTitle();
    // A null result still opens the dialog, with empty artist, album and year.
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
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.pendingTrack = null;
    this.audio.showDialog(2);
  }
}
