/*
 * Clears showingTrackInfo on any button click, whatever index i is, marking the track-info dialog
 * as no longer shown.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogClickListener23
	implements android.content.DialogInterface.OnClickListener
{
	DialogClickListener23(Audio123839 audio123839)
	{
		audio = audio123839;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		audio.showingTrackInfo = false;
	}

	final Audio123839 audio;
}
