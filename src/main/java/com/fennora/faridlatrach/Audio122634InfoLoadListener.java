/*
 * Receives loaded track info for one item, fills the activity's track info fields from it, then
 * shows dialog 2 in place of dialog 3. Title and description come from the captured item; artist,
 * album and year come from the TrackInfo. It also clears trackInfoTask and pendingItem and resets
 * the scroll offset to the top.
 */
package com.fennora.faridlatrach;

    final class Audio122634InfoLoadListener implements TrackInfoListener2 {

        final Audio122634 activity;
        final AudioItem item;

        Audio122634InfoLoadListener(Audio122634 a, AudioItem audioitem) {
            super();
            activity = a;
            item = audioitem;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackinfo) {
            activity.removeDialog(3);
            activity.trackInfoTask = null;
            activity.trackInfoTitle = item.getTitle();
            // A null TrackInfo still opens the dialog, with artist, album and year as empty
            // strings.
            if (trackinfo != null) {
                activity.trackInfoArtist = trackinfo.getArtist();
                activity.trackInfoAlbum = trackinfo.getAlbum();
                activity.trackInfoYear = trackinfo.getYear();
            } else {
                activity.trackInfoArtist = "";
                activity.trackInfoAlbum = "";
                activity.trackInfoYear = "";
            }
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = item.getDescription();
            activity.trackInfoScrollY = 0;
            activity.showingTrackInfo = true;
            activity.pendingItem = null;
            activity.showDialog(2);
        }
    }
