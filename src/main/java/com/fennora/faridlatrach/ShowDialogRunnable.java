/*
 * Shows dialog 2 for item with only its title and description: removes dialog 3, drops the task
 * and pending item, blanks the other info fields and scrolls to the top.
 */
package com.fennora.faridlatrach;

final class ShowDialogRunnable implements Runnable
{
  final Audio123840 audio;
  final AudioItem item;

  ShowDialogRunnable(final Audio123840 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override public final void run() {
    audio.removeDialog(3);
    audio.currentTask = null;
    audio.pendingItem = null;
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    audio.showDialog(2);
  }
}
