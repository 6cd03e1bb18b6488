/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled, for
 * example by the back key.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class Audio123709DialogCancelListener implements DialogInterface.OnCancelListener {
final Audio123709 activity;

Audio123709DialogCancelListener(Audio123709 audio) {
	activity = audio;
}

public final void onCancel(DialogInterface dialoginterface)
{
	activity.showingTrackInfo = false;
}
}
