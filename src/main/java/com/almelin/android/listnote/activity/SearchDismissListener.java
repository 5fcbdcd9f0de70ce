/*
 * When the search dialog is dismissed, copies the query extra of the activity's current intent
 * into its savedText field.
 */
package com.almelin.android.listnote.activity;

import android.app.SearchManager;

final class SearchDismissListener implements SearchManager.OnDismissListener {
  final ListNote activity;

  SearchDismissListener(ListNote activity) {
    this.activity = activity;
  }

  public final void onDismiss() {
    activity.savedText = activity.getIntent().getStringExtra(SearchManager.QUERY);
  }
}
