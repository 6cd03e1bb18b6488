/*
 * Replaces dialog 3 with dialog 2 filled from the item alone, after clearing the pending task and
 * its item.
 */
package com.fennora.faridlatrach;

final class ResetTrackRunnable implements Runnable {

  final Audio123828 activity;
  final AudioItem item;

  @Override
  public final void run() {

    Audio123828 audioMain = activity;
    audioMain.removeDialog(3);
    audioMain.trackInfoTask = null;
    activity.gettingTrackInfoItem = null;

    audioMain.trackInfoTitle = item.getTitle();
    // Artist, album, year and shoutcast are blanked so values from an earlier track are not shown.
    audioMain.trackInfoArtist = "";
    audioMain.trackInfoAlbum = "";
    audioMain.trackInfoYear = "";
    audioMain.trackInfoShoutcast = "";
    audioMain.trackInfoDescription = item.getDescription();

    // The scroll position is reset so the dialog opens at its top.
    audioMain.trackInfoScrollY = 0;
    audioMain.showingTrackInfo = true;
    audioMain.showDialog(2);
  }

  ResetTrackRunnable(Audio123828 audioMain, AudioItem audioItem) {
    activity = audioMain;
    item = audioItem;
  }
}
