package com.fennora.faridlatrach;

/**
 * Replaces dialog 3 with dialog 2 for the resolved track, then starts downloading the item by its
 * key.
 */
final class PlayAudioRunnableB implements Runnable {
   final Audio123829 activity;
   final AudioItem item;
   final LoadedTrack resolved;

  @Override
  public final void run() {

    activity.removeDialog(3);

    Audio123829
    .showTrackInfo(activity, item, resolved);
    Audio123829
    .refreshTrackInfo(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(2);
    Audio123829
    .startDownload(activity, item.getKey());
  }

  PlayAudioRunnableB(Audio123829 audioScreen, AudioItem audioItem,
      LoadedTrack trackData) {
    activity = audioScreen;
    item = audioItem;
    resolved = trackData;
  }
}
