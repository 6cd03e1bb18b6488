/*
 * Routes an ActivityChooserView's button clicks, long clicks, list clicks and popup dismissal to
 * its adapter's data model. A click on the default button launches the default activity. A long
 * click on it, or a click on the expand button, sets isSelectingDefaultActivity and opens the
 * list. A list row then either becomes the default or is launched, depending on that flag. Views
 * or row types it doesn't expect raise IllegalArgumentException.
 */
package com.fennora.faridlatrach;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserListener
  implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener
{
  final ActivityChooserView chooserView;
  
  private ChooserListener(ActivityChooserView paramActivityChooserView)
  {
    chooserView = paramActivityChooserView;
  }
  
  /**
   * The byte argument is ignored; this constructor only forwards to the private one.
   */
  ChooserListener(ActivityChooserView paramActivityChooserView, byte paramByte)
  {
    this(paramActivityChooserView);
  }
  
  @Override
  public final void onClick(View paramView)
  {
    if (paramView == chooserView.defaultActivityButton)
    {
      chooserView.dismissPopup();
      ResolveInfo localResolveInfo = chooserView.adapter.getDefaultActivity();
      // The default is turned into its index and chooseActivity builds the intent; a null intent
      // starts nothing.
      int i = chooserView.adapter.getDataModel().getActivityIndex(localResolveInfo);
      Intent localIntent = chooserView.adapter.getDataModel().chooseActivity(i);
      if (localIntent != null) {
        chooserView.context.startActivity(localIntent);
      }
      return;
    }
    if (paramView == chooserView.expandActivitiesButton)
    {
      chooserView.isSelectingDefaultActivity = false;
      ActivityChooserView.access$2500(chooserView, chooserView.initialActivityCount);
      return;
    }
    throw new IllegalArgumentException();
  }
  
  @Override
  public final void onDismiss()
  {
    if (chooserView.onDismissListener != null) {
      chooserView.onDismissListener.onDismiss();
    }
    if (chooserView.provider != null) {
      chooserView.provider.subUiVisibilityChanged(false);
    }
  }
  
  @Override
  public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    switch (((ChooserListAdapter)paramAdapterView.getAdapter()).getItemViewType(paramInt))
    {
    default: 
      throw new IllegalArgumentException();
    case 0: 
      chooserView.dismissPopup();
      if (chooserView.isSelectingDefaultActivity)
      {
        // Row 0 is skipped here, so tapping it in this mode only closes the popup.
        if (paramInt > 0) {
          chooserView.adapter.getDataModel().setDefaultActivity(paramInt);
        }
      }
      else
      {
        int i = paramInt;
        // When the default row is hidden, positions shift by one: row 0 launches data-model index
        // 1.
        if (!chooserView.adapter.getShowDefaultActivity()) {
          i = paramInt + 1;
        }
        Intent localIntent = chooserView.adapter.getDataModel().chooseActivity(i);
        if (localIntent != null)
        {
          chooserView.context.startActivity(localIntent);
          return;
        }
      }
      break;
    case 1: 
      ActivityChooserView.access$2500(chooserView, Integer.MAX_VALUE);
      return;
    }
  }
  
  @Override
  public final boolean onLongClick(View paramView)
  {
    if (paramView == chooserView.defaultActivityButton)
    {
      // With an empty adapter the long click is still consumed but opens nothing.
      if (chooserView.adapter.getCount() > 0)
      {
        chooserView.isSelectingDefaultActivity = true;
        ActivityChooserView.access$2500(chooserView, chooserView.initialActivityCount);
      }
      return true;
    }
    throw new IllegalArgumentException();
  }
}
