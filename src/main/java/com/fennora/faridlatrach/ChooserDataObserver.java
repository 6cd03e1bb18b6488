/*
 * Relays both kinds of data-set notification from the chooser data to the adapter of the
 * ActivityChooserView, so its list redraws after a change or drops its contents after an
 * invalidation.
 */
package com.fennora.faridlatrach;

import android.database.DataSetObserver;

/** Forwards chooser data changes to the view's adapter. */
final class ChooserDataObserver extends DataSetObserver {
    final ActivityChooserView chooserView;

    ChooserDataObserver(final ActivityChooserView view)
    {
        chooserView = view;
    }

    @Override
    public final void onChanged()
    {
        super.onChanged();
        chooserView.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated()
    {
        super.onInvalidated();
        chooserView.adapter.notifyDataSetInvalidated();
    }
}
