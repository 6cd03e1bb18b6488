/*
 * Replaces dialog 3 with dialog 2 showing only the item's title and description, leaving artist,
 * album, year and shoutcast empty. It clears trackInfoTask and pendingItem and resets the scroll
 * offset so the dialog opens at the top.
 */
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
            // Unlike the info-loaded path, the pending item is cleared before the fields are filled.
            activity.removeDialog(3);
            activity.trackInfoTask = null;
            activity.pendingItem = null;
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
