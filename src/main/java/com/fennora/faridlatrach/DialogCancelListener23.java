/*
 * Clears showingTrackInfo when the dialog is cancelled, so the activity no longer treats the
 * track-info dialog as shown.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelListener23
	implements android.content.DialogInterface.OnCancelListener
{
	DialogCancelListener23(Audio123839 audio123839)
	{
		audio = audio123839;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		audio.showingTrackInfo = false;
	}

	final Audio123839 audio;
}
