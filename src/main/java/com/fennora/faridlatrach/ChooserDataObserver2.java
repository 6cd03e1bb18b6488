/*
 * Each time the observed data changes, it calls the base onChanged and then the static
 * ActivityChooserView.refreshAppearance for its chooser view.
 */
package com.fennora.faridlatrach;

import android.database.DataSetObserver;

final class ChooserDataObserver2 extends DataSetObserver {
    final ActivityChooserView chooserView;

    ChooserDataObserver2(ActivityChooserView chooserView) {
        this.chooserView = chooserView;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        ActivityChooserView.refreshAppearance(chooserView);
    }
}
