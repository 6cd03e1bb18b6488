/*
 * Holds a context and an intent and starts that activity only when run, so the launch can be
 * posted and carried out later.
 */
package com.fennora.faridlatrach;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {
    private final Context context;
    private final Intent intent;

    public StartActivityRunnable(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {
        context.startActivity(intent);
    }
}
