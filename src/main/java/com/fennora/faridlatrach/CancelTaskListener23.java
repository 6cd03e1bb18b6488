/*
 * On cancel of the dialog while a track-info task is pending, cancels that task with interruption,
 * clears gettingTrackInfo and infoTask, and removes dialog 3; with no task it does nothing.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener23
	implements android.content.DialogInterface.OnCancelListener
{
	CancelTaskListener23(Audio123839 audio123839)
	{
		audio = audio123839;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		if (audio.infoTask != null)
		{
			audio.infoTask.cancel(true);
			audio.gettingTrackInfo = null;
			audio.infoTask = null;
			audio.removeDialog(3);
		}
	}

	final Audio123839 audio;
}
