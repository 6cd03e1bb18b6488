package com.fennora.faridlatrach;

    final class Audio122635PlayRunnable implements Runnable {

        final Audio122635 activity;
        final AudioItem item;
        final LoadedTrack loadCallback;

        Audio122635PlayRunnable(Audio122635 a, AudioItem audioitem, LoadedTrack loadedtrack) {
            super();
            activity = a;
            item = audioitem;
            loadCallback = loadedtrack;
        }

        @Override
        public final void run() {
            // Dialog 3 is removed before the fields are filled. showingTrackInfo is set before dialog
            // 2 is shown, and the item URI is checked last.
            activity.removeDialog(3);
            activity.setTrackInfo(item, loadCallback);
            activity.trackInfoScrollY = 0;
            activity.showingTrackInfo = true;
            activity.showDialog(2);
            activity.isNewHtml(item.getUri());
        }
    }
