/*
 * Clears showingTrackInfo when a dialog button is clicked; the button index is ignored, so every
 * attached button acts alike.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class Audio123709DialogOkListener implements DialogInterface.OnClickListener {
final Audio123709 activity;

Audio123709DialogOkListener(Audio123709 audio) {
	activity = audio;
}

public final void onClick(DialogInterface dialoginterface, int i)
{
	activity.showingTrackInfo = false;
}
}
