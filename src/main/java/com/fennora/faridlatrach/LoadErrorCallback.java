/*
 * Receives load results for one item: success is passed on to postTrackInfo with that item, and
 * errors of type -3 or -1 record the URL in lastFailedUrl.
 */
package com.fennora.faridlatrach;

final class LoadErrorCallback implements PlaybackCallback4 {
  final Audio123825 activity;
  final AudioItem item;
  
  LoadErrorCallback(final Audio123825 activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }  
  
  @Override
  public final void onTrackLoaded(final LoadedTrack result) {
    //re-dispatch to original code
    activity.postTrackInfo(item, result);
  }
  
  @Override
  public final void onError(final String url, final int errType) {
    final String msg = "onError: "+errType+" for: "+url;
    // All other error types are ignored.
    switch (errType) {
      case -3:
      case -1: {
          activity.lastFailedUrl = url;
        }
        break;
      default:
        break;
    }
  }
}
