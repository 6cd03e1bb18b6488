/*
 * Clears showingTrackInfo when the dialog button it is attached to is clicked, whatever the value
 * of which.
 */
package com.fennora.faridlatrach;

import android.content.DialogInterface;

final class DialogOkListener4 implements DialogInterface.OnClickListener
{
    final Audio123846 activity;
    
    DialogOkListener4(Audio123846 a)
    {
        activity = a;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The which argument is ignored, so any button closes the same way.
        activity.showingTrackInfo = false;
    }
    
}
