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

        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.progressTimer.start();
        }

        if ((activity.playlist != null) && (activity.audioService != null)) {

            Playlist servicePL = activity.audioService.getPlaylist();

            // A non-empty service playlist that is this playlist replaces both the activity's
            // list and the adapter's. Another one is left alone.
            if ((servicePL != null) &&
                (servicePL.size() != 0)) {

                /*
                 * Take over the service's copy of our playlist.
                 */
                if (activity.playlist.matches (servicePL)) {
                    activity.playlist = servicePL;
                    activity.audioService.refresh();
                    activity.audioService.setAutoPlay (Audio123831.enabled);
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist (servicePL);
                    }
                }

            }

            else {
                // A null or empty service playlist is given ours, then refreshed with the
                // activity's auto-play flag.
                activity.audioService.setPlaylist (activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay (Audio123831.enabled);
            }

            // The first track is played only when a restore is pending.
            if (activity.listNeedsRestore) {
                activity.playTrack (0);
                activity.listNeedsRestore = false;
            }
        }

        // This runs even when the activity has no playlist.
        activity.updateShuffleIndicator (activity.getPlaylistMode());
        activity.updateRepeatIndicator (activity.getRepeatMode());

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
