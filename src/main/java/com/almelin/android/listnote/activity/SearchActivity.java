/*
 * Stores each newly delivered intent as the current one and re-runs handleIntent.
 */
package com.almelin.android.listnote.activity;

import android.content.Intent;

public class SearchActivity extends ListNote {
  protected void onNewIntent(Intent intent) {
    setIntent(intent);
    handleIntent();
  }
}
