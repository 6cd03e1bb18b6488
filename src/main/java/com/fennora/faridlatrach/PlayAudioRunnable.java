package com.fennora.faridlatrach;

/**
 * Swaps dialog 3 for dialog 2 filled with the resolved track, then starts downloading the item by
 * key.
 */
final class PlayAudioRunnable implements Runnable {
   final Audio123828 activity;
   final AudioItem item;
   final LoadedTrack resolved;

  @Override
  public final void run() {

    activity.removeDialog(3);

    Audio123828
    .postTrackInfo(activity, item, resolved);
    Audio123828
    .refreshTrackInfo(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(2);
    Audio123828
    .startDownload(activity, item.getKey());
  }

  PlayAudioRunnable(Audio123828 audioScreen, AudioItem audioItem,
      LoadedTrack trackData) {
    activity = audioScreen;
    item = audioItem;
    resolved = trackData;
  }
}
