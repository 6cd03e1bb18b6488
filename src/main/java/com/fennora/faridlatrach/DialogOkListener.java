/*
 * Clears the activity's showingTrackInfo flag on any button press of its dialog; which button was
 * pressed is ignored.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogOkListener implements android.content.DialogInterface.OnClickListener
{
    final  Audio123835 activity;

     DialogOkListener(Audio123835 outer)
    {
        activity = outer;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;		
	}
}
