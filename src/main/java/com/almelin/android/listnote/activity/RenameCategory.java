/*
 * Reuses the add-category screen for renaming. onCreate reads "category_old", shows it in the
 * title, and pre-fills the field with the cursor at the end. returnText sends back both the old
 * name and the edited text with RESULT_OK.
 */
package com.almelin.android.listnote.activity;

import android.content.Intent;
import android.os.Bundle;

import com.almelin.android.listnotefree.R;

public class RenameCategory extends AddCategory {
  private String oldCategory;

  @Override
  protected final void returnText() {
    Intent returned = new Intent();
    returned.putExtra("category_old", oldCategory);
    returned.putExtra("edit_string_value", editText.getText().toString());
    this.setResult(android.app.Activity.RESULT_OK, returned);
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    oldCategory = getIntent().getStringExtra("category_old");
    setTitle(getString(R.string.msg_category_rename_title) + ": " + oldCategory);
    editText.setText(oldCategory);
    editText.setSelection(oldCategory.length());
  }
}
