/*
 * Resets the activity's showingTrackInfo flag when the dialog button is clicked; the button index
 * is ignored.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogOkListener2 implements DialogInterface.OnClickListener {
final Audio123708 activity;

DialogOkListener2(Audio123708 audio) {
	activity = audio;
}

public final void onClick(DialogInterface dialoginterface, int i)
{
	activity.showingTrackInfo = false;
}
}
