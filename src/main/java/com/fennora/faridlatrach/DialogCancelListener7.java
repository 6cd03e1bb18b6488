/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogCancelListener7 implements DialogInterface.OnCancelListener
{
    final Audio123846 activity;
    
    DialogCancelListener7(Audio123846 a)
    {
        activity = a;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Cancel and the OK button reset the same flag.
        activity.showingTrackInfo = false;
    }
}
