/*
 * Clears audio.showingTrackInfo when the dialog is cancelled, for example by the back key, not
 * through a button.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener
{
  final Audio123840 audio;

  DismissFlagCancelListener(final Audio123840 audio) {
    this.audio = audio;
  }

  @Override public void onCancel(DialogInterface dialog) {
    audio.showingTrackInfo = false;
  }
}
