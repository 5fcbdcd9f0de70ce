/*
 * Dialog button handler that switches Helper to the light theme, records the choice as an
 * analytics user action, and then asks ListNote to apply the theme to the held activity.
 */
package com.almelin.android.listnote.activity;

import android.content.DialogInterface;

import com.almelin.analytics.Analytics;
import com.almelin.android.listnote.Helper;

final class LightThemeClickListener implements DialogInterface.OnClickListener {
  final ListNote activity;

  LightThemeClickListener(ListNote activity) {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int whichButton) {
    Helper.useLightTheme();
    Analytics.getInstance().trackUserAction("ChoseThemeLight");
    ListNote.applyTheme(activity);
  }
}
