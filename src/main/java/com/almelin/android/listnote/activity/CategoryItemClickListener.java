/*
 * Handles a tap in the category list by looking up the category name for the row id in the
 * activity's database, returning it as the "goto_category" extra with RESULT_OK, and closing the
 * screen.
 */
package com.almelin.android.listnote.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class CategoryItemClickListener implements AdapterView.OnItemClickListener {
  final ManageCategories activity;

  CategoryItemClickListener(ManageCategories activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The lookup uses the row id, not the list position.
    String category = activity.database.getCategoryName(id);

    Intent returned = new Intent();
    returned.putExtra("goto_category", category);
    // The caller switches to the chosen category.
    activity.setResult(Activity.RESULT_OK, returned);
    activity.finish();
  }
}
