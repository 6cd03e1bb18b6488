/*
 * Receives track info for item, removes dialog 3, drops the running task and pending item, fills
 * Audio123840's track-info fields and shows dialog 2 from the top.
 */
package com.fennora.faridlatrach;

final class MetadataCallback2 implements TrackInfoListener2
{
  final Audio123840 audio;
  final AudioItem item;

  MetadataCallback2(final Audio123840 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override public void onTrackInfo(TrackInfo info) {
    audio.removeDialog(3);
    audio.currentTask = null;
    audio.trackInfoTitle = item.getTitle();
    // A null info leaves artist, album and year as empty strings, not null, so the dialog always
    // has text to show.
    if(info!=null) {
      audio.trackInfoArtist = info.getArtist();
      audio.trackInfoAlbum = info.getAlbum();
      audio.trackInfoYear = info.getYear();
    }
    else {
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
    }
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    audio.pendingItem = null;
    audio.showDialog(2);
  }
}
