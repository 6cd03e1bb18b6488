/*
 * Resets the activity's showingTrackInfo flag when the dialog is cancelled, for example by the
 * back key.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelListener11 implements DialogInterface.OnCancelListener {
final Audio123708 activity;

DialogCancelListener11(Audio123708 audio) {
	activity = audio;
}

public final void onCancel(DialogInterface dialoginterface)
{
	activity.showingTrackInfo = false;
}
}
