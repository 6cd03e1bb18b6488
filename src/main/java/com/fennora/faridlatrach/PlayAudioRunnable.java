package com.fennora.faridlatrach;

/**
 * Swaps dialog 3 for dialog 2 filled with the resolved track, then checks the item's URI with
 * isNewBadHtml (the result is not used).
 */
final class PlayAudioRunnable implements Runnable {
   final Audio123828 activity;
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

  PlayAudioRunnable(Audio123828 audioScreen, AudioItem audioItem,
      LoadedTrack trackData) {
    activity = audioScreen;
    item = audioItem;
    resolved = trackData;
  }
}
