package com.almelin.android.listnote.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.almelin.android.listnote.Helper;
import com.almelin.android.listnotefree.R;

/**
 * Asks for a category name and hands it back to the caller as "edit_string_value"; the caller adds
 * the category. RenameCategory reuses this screen.
 */
public class AddCategory extends BaseActivity implements View.OnClickListener {
  protected EditText editText;

  /**
   * Sets the result only; the OK button and AddCategoryKeyListener finish afterwards. A blank name
   * returns nothing, so the caller adds no category.
   */
  protected void returnText() {
    String text = editText.getText().toString();

    // A name of only whitespace counts as blank; any other name is returned untrimmed.
    if (Helper.isBlank(text)) {
      setResult(Activity.RESULT_CANCELED);
    } else {
      Intent returned = new Intent();
      returned.putExtra("edit_string_value", text);
      setResult(Activity.RESULT_OK, returned);
    }
  }

  public void onClick(View v) {
    // The result has to be set before finish, or the caller does not receive it.
    returnText();
    finish();
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.add_category);
    setTitle(getString(R.string.add_category_title));

    editText = (EditText)findViewById(R.id.categoryEditText);
    editText.setOnKeyListener(new AddCategoryKeyListener(this));

    Button okButton = (Button)findViewById(R.id.buttonCategoryOk);
    okButton.setOnClickListener(this);
  }
}
