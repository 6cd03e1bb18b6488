/*
 * Implements AbstractPlayerHelper with nothing to show: show, isAvailable and attach return false,
 * and getHeight returns 0.
 */
package com.fennora.faridlatrach;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

// No-op helper: every operation reports false or zero.
public final class DisabledHandler extends AbstractPlayerHelper {

	@Override
	public final boolean show(Activity activity, ViewGroup musicControlsViewGroup,
			AdPosition adPos) {
		return false;
	}

	@Override
	protected final boolean isAvailable() {
		return false;
	}

	@Override
	protected final int getHeight() {
		// '\0' is the char zero, widened to the int 0.
		return '\0';
	}

	@Override
	protected final boolean attach(Activity activity, View view) {
		return false;
	}
}
