package com.fennora.faridlatrach;

    final class Audio122634ResetInfoRunnable implements Runnable {

        final Audio122634 activity;
        final AudioItem item;

        Audio122634ResetInfoRunnable(Audio122634 a, AudioItem audioitem) {
            super();
            activity = a;
            item = audioitem;
        }

        @Override
        public final void run() {
            // Unlike the info-loaded path, access$5300 runs before the fields are filled.
            activity.removeDialog(3);
            Audio122634.access$5000(activity);
            Audio122634.access$5300(activity);
            // Only title and url come from the item; every other field is blanked.
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
            activity.trackInfoShoutcast = "";
            activity.trackInfoUrl = item.getUrl();
            Audio122634.access$4600(activity);
            activity.showingTrackInfo = true;
            activity.showDialog(2);
        }
    }
