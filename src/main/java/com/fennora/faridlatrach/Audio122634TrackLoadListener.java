package com.fennora.faridlatrach;

    final class Audio122634TrackLoadListener implements PlaybackCallback4 {

        final Audio122634 activity;
        final AudioItem item;

        Audio122634TrackLoadListener(Audio122634 a, AudioItem audioitem) {
            super();
            activity = a;
            item = audioitem;
        }

        @Override
        public final void onTrackLoaded(LoadedTrack loadedtrack) {
            Audio122634.access$3700(activity, item, loadedtrack);
        }

        @Override
        public final void onError(final String url, final int error) {
            String entry = "onError: " + error + " for: " + url;
            // Only codes -3 and -1 record the url in failedUrl. All other codes are ignored.
            switch (error) {
                case -3:
                case -1:
                    activity.failedUrl = url;
                    break;
                default:
                    break;
            }
        }
    }
