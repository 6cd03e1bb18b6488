package com.fennora.faridlatrach;

/**
 * Bridges metadata-fetch results back to the UI: dismisses the
 * progress dialog, applies the {@link TrackInfo}, updates the info
 * panel, and shows the track-info dialog.
 */
final class MetadataLoadCallback implements TrackInfoListener2
{
    final Audio123821 owner;
    final AudioItem item;

    MetadataLoadCallback(Audio123821 activity, AudioItem audioItem)
    {
        owner = activity;
        item = audioItem;
    }

    /**
     * Called when the metadata fetch completes.
     *
     * @param info the parsed track info, or {@code null} if none is available
     */
    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        // 1. Dismiss old progress dialog
        owner.removeDialog(3);

        // 2. Reset track info state
        owner.loadTask = null;

        // 3. Title comes from the AudioItem
        owner.trackInfoTitle = item.getTitle();

        // 4. Populate the metadata fields from the parsed info
        if (info != null)
        {
            // The fields are copied exactly as TrackInfo returns them.
            owner.trackInfoArtist = info.getArtist();
            owner.trackInfoAlbum = info.getAlbum();
            owner.trackInfoYear = info.getYear();
        }
        else
        {
            // No metadata: fall back to empty fields
            owner.trackInfoArtist = "";
            // With no metadata the dialog still opens, with blank artist, album and year, instead
            // of an error toast.
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }

        // 5. Shoutcast stays empty
        owner.trackInfoShoutcast = "";

        // 6. Comment comes from the AudioItem
        owner.trackInfoDescription = item.getDescription();

        // 7. Update the track info panel
        owner.trackInfoScrollY = 0;

        // 8. Mark dialog as open and show it
        owner.showingTrackInfo = true;
        // Here the reset comes after the fields and the flag are set. ShowTrackInfoRunnable resets
        // before it fills the fields.
        owner.pendingTrackInfoItem = null;
        owner.showDialog(2);
    }
}
