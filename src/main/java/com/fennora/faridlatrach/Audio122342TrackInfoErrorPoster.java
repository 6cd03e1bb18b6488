package com.fennora.faridlatrach;

/**
 * Posted when Audio122342 cannot open an asset for its tags: the track info dialog then shows the
 * item's title and description only.
 */
final class Audio122342TrackInfoErrorPoster implements Runnable {
   final Audio122342 activity;
   final AudioItem item;

   Audio122342TrackInfoErrorPoster(Audio122342 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      activity.removeDialog(3);
      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.getDescription();
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;
      activity.showDialog(2);
   }
}
