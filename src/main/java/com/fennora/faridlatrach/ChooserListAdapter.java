/*
 * List adapter for an activity chooser. It reads resolvable activities from a data model, can hide
 * the default activity, caps the number of activity rows and can add a footer row. getCount,
 * getItem and getItemViewType share the same position arithmetic, and getView inflates one row
 * layout for both activity rows and the footer. measureContentWidth lifts the cap for a moment so
 * that every row is measured. Each setter calls notifyDataSetChanged only when a value actually
 * changes.
 */
package com.fennora.faridlatrach;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ChooserListAdapter extends BaseAdapter {
    private ChooserDataModel dataModel;
    /**
     * Decides whether the default row is shown activated. It only matters while the default is
     * listed.
     */
    private boolean showDefaultActivity;
    /**
     * When false and a default exists, the default is left out of the list, and data model index 0
     * is skipped.
     */
    private boolean showDefaultFlag = true;
    private boolean showFooter;
    final ActivityChooserView chooserView;
    /**
     * Limits activity rows only. The footer row is counted on top of this limit.
     */
    private int maxActivityCount = 4;

    private ChooserListAdapter(ActivityChooserView chooserView) {
        super();
        this.chooserView = chooserView;
    }

    ChooserListAdapter(ActivityChooserView chooserView, byte unused) {
        this(chooserView);
    }

    /**
     * Measures every row with unspecified specs and returns the widest measured width. The cap is
     * raised to Integer.MAX_VALUE during the loop so that hidden rows count too, and the old cap
     * is put back afterwards.
     */
    public final int measureContentWidth() {
        int oldMaxActivityCount = this.maxActivityCount;
        this.maxActivityCount = Integer.MAX_VALUE;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int count = getCount();
        View itemView = null;
        int maxWidth = 0;
        for (int i = 0; i < count; i++) {
            // The previous row is passed in as convertView, so matching views are reused from one
            // row to the next.
            itemView = getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
        }
        this.maxActivityCount = oldMaxActivityCount;
        return maxWidth;
    }

    public final void setMaxActivityCount(int maxActivityCount) {
        if (this.maxActivityCount != maxActivityCount) {
            this.maxActivityCount = maxActivityCount;
            notifyDataSetChanged();
        }
    }

    public final void setDataModel(ChooserDataModel newDataModel) {
        // The observer moves from the previous model to the new one only while the chooser view is
        // shown. An IllegalStateException from unregistering is swallowed, so an observer that was
        // never registered does no harm.
        ChooserDataModel oldDataModel = this.chooserView.b.dataModel;
        if (oldDataModel != null && this.chooserView.isShown()) {
            try {
                oldDataModel.unregisterObserver(this.chooserView.k);
            } catch (IllegalStateException ignored) {
            }
        }
        this.dataModel = newDataModel;
        if (newDataModel != null && this.chooserView.isShown()) {
            newDataModel.registerObserver(this.chooserView.k);
        }
        notifyDataSetChanged();
    }

    public final void setShowFooter(boolean showFooter) {
        if (this.showFooter != showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    public final void setShowDefaultActivity(boolean showDefaultActivity, boolean highlightDefaultActivity) {
        if (this.showDefaultFlag != showDefaultActivity || this.showDefaultActivity != highlightDefaultActivity) {
            this.showDefaultFlag = showDefaultActivity;
            this.showDefaultActivity = highlightDefaultActivity;
            notifyDataSetChanged();
        }
    }

    /**
     * This and the following model getters delegate directly to the data model, so a model must be
     * set before they are called.
     */
    public final ResolveInfo getDefaultActivity() {
        return this.dataModel.getDefaultActivity();
    }

    public final int getActivityCount() {
        return this.dataModel.getActivityCount();
    }

    public final int getMaxActivityCount() {
        return this.maxActivityCount;
    }

    public final ChooserDataModel getDataModel() {
        return this.dataModel;
    }

    public final boolean isShowDefaultActivity() {
        return this.showDefaultFlag;
    }

    @Override
    public final int getCount() {
        // Example: 6 activities with the default hidden and present gives 5. The cap of 4 gives 4,
        // and a footer makes 5 rows.
        int count = this.dataModel.getActivityCount();
        if (!this.showDefaultFlag && this.dataModel.getDefaultActivity() != null) {
            count--;
        }
        int count2 = Math.min(count, this.maxActivityCount);
        if (this.showFooter) {
            return count2 + 1;
        }
        return count2;
    }

    @Override
    public final Object getItem(int position) {
        switch (getItemViewType(position)) {
            case 0: {
                int adjustedPosition;
                // The hidden default sits at model index 0, so list positions shift up by one:
                // list position 0 returns model activity 1.
                if (!this.showDefaultFlag && this.dataModel.getDefaultActivity() != null) {
                    adjustedPosition = position + 1;
                } else {
                    adjustedPosition = position;
                }
                return this.dataModel.getActivity(adjustedPosition);
            }
            case 1:
                return null;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // Only the last position is the footer (type 1), and only while showFooter is set. Every
        // other position is an activity row (type 0).
        return (!this.showFooter || position != getCount() - 1) ? 0 : 1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                // A recycled view is reused only if it still has the activity-row id. A footer
                // view carries id 1 and is replaced by a fresh inflation.
                if (convertView == null || convertView.getId() != R.id.abs__list_item) {
                    convertView = LayoutInflater.from(this.chooserView.getContext())
                            .inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                }
                PackageManager packageManager = this.chooserView.s.getPackageManager();
                ImageView iconView = (ImageView) convertView.findViewById(R.id.abs__icon);
                ResolveInfo activity = (ResolveInfo) getItem(position);
                iconView.setImageDrawable(activity.loadIcon(packageManager));
                ((TextView) convertView.findViewById(R.id.abs__title)).setText(activity.loadLabel(packageManager));
                if (ActivityChooserView.t) {
                    // Only row 0 is activated, and only when the default is both listed and
                    // highlighted. Every other row is explicitly deactivated so recycled views
                    // lose old state.
                    if (this.showDefaultFlag && position == 0 && this.showDefaultActivity) {
                        convertView.setActivated(true);
                        break;
                    } else {
                        convertView.setActivated(false);
                        break;
                    }
                }
                break;
            case 1:
                // The footer is given id 1 so later calls can recognise and reuse it. Its "see
                // all" title is set only when the view is newly inflated.
                if (convertView == null || convertView.getId() != 1) {
                    convertView = LayoutInflater.from(this.chooserView.getContext())
                            .inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                    convertView.setId(1);
                    ((TextView) convertView.findViewById(R.id.abs__title))
                            .setText(this.chooserView.s.getString(R.string.activity_chooser_view_see_all));
                    break;
                }
                break;
            default:
                throw new IllegalArgumentException();
        }
        return convertView;
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }
}
