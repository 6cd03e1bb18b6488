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
            // Dialog 3 is removed before the access$ calls. showingTrackInfo is set before dialog
            // 2 is shown, and access$4100 runs last with the item id.
            activity.removeDialog(3);
            Audio122635.access$3200(activity, item, loadCallback);
            Audio122635.access$4600(activity);
            activity.showingTrackInfo = true;
            activity.showDialog(2);
            Audio122635.access$4100(activity, item.getId());
        }
    }
