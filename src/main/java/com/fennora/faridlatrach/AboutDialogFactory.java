package com.fennora.faridlatrach;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

 final class AboutDialogFactory {
  /**
   * Each view lookup is null-checked, so a layout that lacks any of these ids still gives a
   * dialog; only the views found are filled or shown. The themed wrapper is used both for
   * inflation and for the builder.
   */
  static AlertDialog createAboutDialog(Context context) {
   String title = context.getString(R.string.about_dialog_title,
     context.getString(R.string.app_name));
   ContextThemeWrapper contextWrapper = new ContextThemeWrapper(context,
     R.style.AboutDialog);
   View dialogView = View.inflate(contextWrapper, R.layout.about_dialog,
     null);
   TextView appVersion = (TextView) dialogView
     .findViewById(R.id.app_version);
   if (null != appVersion) {
    String version = getAppVersion(context);
    appVersion.setText(Html.fromHtml(context.getString(
      R.string.about_dialog_app_version, version)));
   }
   TextView appDeveloper = (TextView) dialogView
     .findViewById(R.id.app_developer);
   if (null != appDeveloper) {
    String developer = "Example Developer";
    appDeveloper.setText(Html.fromHtml(context.getString(
      R.string.about_dialog_developed_by,
      "<b>" + developer + "</b>")));
    appDeveloper.setVisibility(View.VISIBLE);
   }
   TextView buildVersion = (TextView) dialogView
     .findViewById(R.id.build_version);
   if (null != buildVersion) {
    String build = "4.6.2/336";
    buildVersion.setText(context.getString(
      R.string.about_dialog_build_version, build));
   }
   TextView copyright = (TextView) dialogView.findViewById(R.id.copyright);
   if (null != copyright) {
    String year = "2016";
    copyright.setText(context.getString(R.string.about_dialog_copyright,
      year));
   }
   View separator = dialogView.findViewById(R.id.about_separator);
   if (null != separator) {
    separator.setVisibility(View.VISIBLE);
   }
   View andromoView = dialogView.findViewById(R.id.about_andromo);
   if (null != andromoView) {
    andromoView.setVisibility(View.GONE);
   }
   View logo = dialogView.findViewById(R.id.andromo_logo);
   if (null != logo) {
    logo.setVisibility(View.GONE);
   }
   View banner = dialogView.findViewById(R.id.andromo_banner);
   if (null != banner) {
    banner.setVisibility(View.GONE);
   }
   TextView customText = (TextView) dialogView.findViewById(R.id.custom_text);
   if (null != customText) {
    customText.setVisibility(View.GONE);
   }
   Analytics.getInstance();
   View disabled = dialogView.findViewById(R.id.analytics_notice);
   if (null != disabled) {
    disabled.setVisibility(View.GONE);
   }
   // The OK button has a null listener, so pressing it only dismisses the dialog.
   return new AlertDialog.Builder(contextWrapper).setTitle(title)
     .setView(dialogView)
     .setPositiveButton(android.R.string.ok, null)
     .setIcon(R.drawable.ic_launcher_icon).create();
  }

  /**
   * Returns the calling package's version name, or an empty string if the package manager cannot
   * find the package.
   */
  private static String getAppVersion(Context context) {
   String result = "";
   try {
    result = context.getPackageManager().getPackageInfo(
      context.getPackageName(), PackageManager.GET_META_DATA).versionName;
   } catch (PackageManager.NameNotFoundException e) {
   }
   return result;
  }
 }
