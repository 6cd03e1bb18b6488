/*
 * Clears showingTrackInfo when the dialog is cancelled, so the activity stops treating the
 * track-info dialog as shown.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelListener5
	implements android.content.DialogInterface.OnCancelListener
{
	DialogCancelListener5(Audio123838 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		audio.showingTrackInfo = false;
	}

	final Audio123838 audio;
}
