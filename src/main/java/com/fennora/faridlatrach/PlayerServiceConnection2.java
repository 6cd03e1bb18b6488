package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the two playlists once connected.
 */
final class PlayerServiceConnection2
    implements ServiceConnection {

    /**
     * The activity.
     */
    final Audio123831 activity;

    /**
     * Constructor.
     *
     * @param activity The activity.
     */
    PlayerServiceConnection2 (final Audio123831 activity) {

        this.activity = activity;

    } /* PlayerServiceConnection2 */


    /**
     * Called when the audio service is connected.
     *
     * @param className  The component name.
     * @param rawService The service binder.
     */
    @Override
    public void onServiceConnected (final ComponentName className,
                                    final IBinder rawService) {

        // The binder is cast to ServiceBinder, so any other binder type throws ClassCastException
        // here.
        ServiceBinder binder = (ServiceBinder) rawService;
        activity.audioService = (AudioService) binder.getService();
        activity.serviceBound = true;

        activity.updateSeekBar();
        activity.updateTimeName();

        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.setPlayingVisual();
        }

        if ((activity.playlist != null) && (activity.audioService != null)) {

            Playlist servicePL = activity.audioService.getPlaylist();

            // A non-empty service playlist that differs from ours replaces both the activity's
            // list and the adapter's. An equal one is left alone.
            if ((servicePL != null) &&
                (servicePL.size() != 0)) {

                /*
                 * Take over the service's playlist if it differs from ours.
                 */
                if (activity.playlist.differsFrom (servicePL)) {
                    activity.playlist = servicePL;
                    activity.audioService.start();
                    activity.audioService.setPlayMode (activity.getPlayMode());
                    activity.getPlayMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist (servicePL);
                    }
                }

            }

            else {
                // A null or empty service playlist is given ours, then started with the activity's
                // play mode.
                activity.audioService.setPlaylist (activity.playlist);
                activity.audioService.start();
                activity.audioService.setPlayMode (activity.getPlayMode());
            }

            activity.getPlayMode();
            // Count and status are refreshed only when a restore is pending.
            if (activity.listNeedsRestore) {
                activity.setPlaylistCount();
                activity.updatePlaylistStatus();
            }
        }

        // This runs even when the activity has no playlist.
        activity.checkPlaylistOverflow();

    } /* onServiceConnected */


    /**
     * Called when service is disconnected.
     *
     * @param className The component name.
     */
    @Override
    public void onServiceDisconnected (ComponentName className) {

        activity.serviceBound = false;

    } /* onServiceDisconnected */


} /* class PlayerServiceConnection2 */
