package com.fennora.faridlatrach;

/**
 * Replaces dialog 3 with dialog 2 for the resolved track, then checks the item's URI with
 * isNewBadHtml (the result is not used).
 */
final class PlayAudioRunnableB implements Runnable {
   final Audio123829 activity;
   final AudioItem item;
   final LoadedTrack resolved;

  @Override
  public final void run() {

    activity.removeDialog(3);

    activity.setTrackInfo(item, resolved);
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.showDialog(2);
    activity.isNewBadHtml(item.getUri());
  }

  PlayAudioRunnableB(Audio123829 audioScreen, AudioItem audioItem,
      LoadedTrack trackData) {
    activity = audioScreen;
    item = audioItem;
    resolved = trackData;
  }
}
