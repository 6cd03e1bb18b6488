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
        public final void onInfoLoaded(TrackInfo trackinfo) {
            // Dialog 3 is removed before dialog 2 is shown.
            activity.removeDialog(3);
            Audio122634.access$5000(activity);
            activity.trackInfoTitle = item.getTitle();
            // A null trackinfo still shows the dialog, with blank artist, album and year. Title
            // and url always come from the item.
            if (trackinfo != null) {
                activity.trackInfoArtist = trackinfo.getArtist();
                activity.trackInfoAlbum = trackinfo.getAlbum();
                activity.trackInfoYear = trackinfo.getYear();
            } else {
                activity.trackInfoArtist = "";
                activity.trackInfoAlbum = "";
                activity.trackInfoYear = "";
            }
            // trackInfoShoutcast is always blanked on this path.
            activity.trackInfoShoutcast = "";
            activity.trackInfoUrl = item.getUrl();
            Audio122634.access$4600(activity);
            activity.showingTrackInfo = true;
            Audio122634.access$5300(activity);
            activity.showDialog(2);
        }
    }
