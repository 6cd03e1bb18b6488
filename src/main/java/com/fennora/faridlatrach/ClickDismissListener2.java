/*
 * Clears audio.showingTrackInfo when any dialog button is clicked, whichever button the which
 * argument names.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class ClickDismissListener2 implements DialogInterface.OnClickListener
{
  final Audio123840 audio;

  ClickDismissListener2(final Audio123840 audio) {
    this.audio = audio;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    audio.showingTrackInfo = false;
  }
}
