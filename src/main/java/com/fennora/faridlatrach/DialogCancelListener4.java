/*
 * When its dialog is cancelled, clears the activity's showingTrackInfo flag, the same flag
 * DialogOkListener clears on a button press.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
	final  Audio123835 activity;
	
	 DialogCancelListener4(Audio123835 outer) {
		this.activity  = outer;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.activity.showingTrackInfo = false;
	}
}
