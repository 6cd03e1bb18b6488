/*
 * Clears showingTrackInfo on any button click, whatever index i is, marking the track-info dialog
 * as no longer shown.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogClickListener6
	implements android.content.DialogInterface.OnClickListener
{
	DialogClickListener6(Audio123838 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		audio.showingTrackInfo = false;
	}

	final Audio123838 audio;
}
