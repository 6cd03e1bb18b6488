/*
 * Bridges track loading for one item: a loaded track goes to the activity's showTrackInfo together
 * with that item, and an error may record the failing url in lastBad7Html.
 */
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
            // The item passed on is the one captured at construction, not one taken from the
            // loaded track.
            activity.showTrackInfo(item, loadedtrack);
        }

        @Override
        public final void onError(final String url, final int error) {
            String entry = "onError: " + error + " for: " + url;
            // Only codes -3 and -1 record the url in lastBad7Html. All other codes are ignored.
            switch (error) {
                case -3:
                case -1:
                    activity.lastBad7Html = url;
                    break;
                default:
                    break;
            }
        }
    }
