package com.fennora.faridlatrach;

/**
 * Dismisses the progress dialog, populates the info panel with the
 * selected track's title/comment, and shows the track info dialog.
 */
final class ShowTrackInfoRunnable implements Runnable
{
    final Audio123821 owner;
    final AudioItem item;

    ShowTrackInfoRunnable(Audio123821 activity, AudioItem audioItem)
    {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        // 1. Dismiss old progress dialog
        owner.removeDialog(3);

        // 2. Reset track info state
        owner.loadTask = null;
        owner.pendingTrackInfoItem = null;

        // 3. Populate and display the info panel
        owner.trackInfoTitle = item.getTitle();
        // Only the title and comment are known here. The other fields are blanked so values from
        // an earlier track cannot show.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        owner.trackInfoScrollY = 0;

        // 4. Show track info dialog
        owner.showingTrackInfo = true;

        // The flag is set first so the dialog's listeners can clear it when it closes.
        owner.showDialog(2);
    }
}
