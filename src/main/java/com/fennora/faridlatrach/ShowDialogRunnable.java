package com.fennora.faridlatrach;

final class ShowDialogRunnable implements Runnable
{
  final Audio123840 audio;
  final AudioItem item;

  ShowDialogRunnable(final Audio123840 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  /**
   * Fallback display: only title and comment are kept and the other fields are blanked.
   * refreshTrackInfo runs before the fields are set.
   */
  @Override public final void run() {
    audio.removeDialog(3);
    audio.clearInfoTask();
    audio.refreshTrackInfo();
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoComment = item.getComment();
    audio.resetTrackInfoScroll();
    audio.showingTrackInfo = true;
    audio.showDialog(2);
  }
}
