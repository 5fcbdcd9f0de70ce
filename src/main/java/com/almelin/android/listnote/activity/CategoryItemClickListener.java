package com.almelin.android.listnote.activity;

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
    String category = activity.database.getCategoryName(id);

    Intent returned = new Intent();
    returned.putExtra("goto_category", category);
    // -1 is Activity.RESULT_OK, so the caller switches to the chosen category.
    activity.setResult(-1, returned);
    activity.finish();
  }
}
