/*
 * Relays playback callbacks for one AudioItem to the Audio123828 screen: a loaded track is passed
 * on together with its item, and an error may record its data source.
 */
package com.fennora.faridlatrach;

final class AudioErrorListener implements PlaybackCallback4 {

  final Audio123828 activity;
  final AudioItem item;

  @Override
  public final void onTrackLoaded(LoadedTrack resolvedTrack) {

    activity.postTrackInfo(item, resolvedTrack);
  }

  @Override
  public final void onError(String dataSource, int errCode) {

    String msg = (new StringBuilder()).append("onError: ")
        .append(errCode).append(" for: ").append(dataSource)
        .toString();

    // Only codes -1 and -3 store the data source in lastBadHtml; any other code leaves the earlier
    // value in place.
    if (errCode == -1 || errCode == -3) {
      activity.lastBadHtml = dataSource;
    }
  }

  AudioErrorListener(Audio123828 audioScreen, AudioItem audioItem) {
    activity = audioScreen;
    item = audioItem;
  }
}
