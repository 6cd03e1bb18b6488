package com.fennora.faridlatrach;

import android.content.DialogInterface;

// Cancels the in-flight track info task when the loading dialog is dismissed.
final class AltCancelLoadListener implements DialogInterface.OnCancelListener {
	final Audio123824 audio;

	AltCancelLoadListener(Audio123824 audio) {
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialoginterface) {
		// With no task, cancelling does nothing: the track info state and dialog 3 are left as
		// they are.
		if (audio.infoTask != null) {
			audio.infoTask.cancel(true);
			audio.pendingItem = null;
			audio.infoTask = null;
			audio.removeDialog(3);
		}
	}
}
