package com.fennora.faridlatrach;

final class PlaylistTrackLoader implements Runnable {
  final Audio123825 activity;
  final AudioItem item;
  final LoadedTrack result;
  
  PlaylistTrackLoader(final Audio123825 activity, 
          final AudioItem item, final LoadedTrack result) {
    this.activity = activity;
    this.item = item;
    this.result = result;
  }
  
  /**
   * Dialog 3 is removed and the info fields filled with showingTrackInfo set before dialog 2 is
   * shown.
   */
  @Override
  public final void run() {
    //now show the dialog        
    activity.removeDialog(3);
    activity.setTrackInfo(item, result);
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.showDialog(2);
    activity.isNewHtml(item.getUri());          
  }
}
