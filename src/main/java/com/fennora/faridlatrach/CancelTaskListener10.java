/*
 * On dialog cancel, cancels the running task with interruption, forgets task and pending item, and
 * removes dialog 3; without a task it does nothing.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class CancelTaskListener10 implements DialogInterface.OnCancelListener
{
  final Audio123840 audio;

  CancelTaskListener10(final Audio123840 audio) {
    this.audio = audio;
  }

  @Override public void onCancel(DialogInterface dialog) {
    if(audio.currentTask!=null) {
      audio.currentTask.cancel(true);
      audio.pendingItem = null;
      audio.currentTask = null;
      audio.removeDialog(3);
    }
  }
}
