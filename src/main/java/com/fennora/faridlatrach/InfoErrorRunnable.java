/*
 * Removes the activity's dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class InfoErrorRunnable implements Runnable {
	final  Audio123835 activity;

	 InfoErrorRunnable(Audio123835 outer) {
		this.activity = outer;
	}

	@Override
	public void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
