/*
 * Shows categories through a CategoryCursorAdapter over database.queryCategories() and turns
 * context-menu picks into database changes. Rename, and deleting a category with locked notes, go
 * through child screens (RenameCategory, PasswordEntry). Their answers return to onActivityResult,
 * told apart by the request codes. An unlocked delete or a move starts from dialog listeners that
 * are handed this activity. Each completed change calls loadCategories so names and counts are
 * re-read, and onDestroy releases the adapter's cursor.
 */
package com.almelin.android.listnote.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.almelin.android.DialogHelper;
import com.almelin.android.listnote.CategoryCursorAdapter;
import com.almelin.android.listnote.Helper;
import com.almelin.android.listnote.database.NoteDatabaseAdapter;
import com.almelin.android.listnotefree.R;

/**
 * Lists the categories with their note counts. A tap returns "goto_category" to the caller; the
 * context menu renames, deletes or empties a category into another.
 */
public class ManageCategories extends BaseActivity {
  /**
   * Request codes only; onActivityResult matches on them to tell a rename answer from a
   * password-approved delete.
   */
  private static final int REQUEST_RENAME = 1;
  private static final int REQUEST_PASSWORD = 2;

  NoteDatabaseAdapter database;
  private ListView categoryList;
  private CategoryCursorAdapter adapter;

  /**
   * Swaps a freshly queried cursor into the adapter, so a rename, delete or move shows at once.
   */
  private void loadCategories() {
    adapter.changeCursor(database.queryCategories());
  }

  private void showMessage(int resId) {
    Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
  }

  /**
   * A category holding locked notes is deleted only after PasswordEntry accepts the password; its
   * name comes back as "passthrough_string".
   */
  final void deleteCategoryIfUnlocked(String name) {
    // The check ignores case, so "uncategorized" is refused as well; rename applies the same
    // guard.
    if ("Uncategorized".equalsIgnoreCase(name)) {
      showMessage(R.string.manage_categories_msg_uncategorized);
    } else if (database.countLockedNotesInCategory(name) > 0) {
      Intent intent = new Intent(this, PasswordEntry.class);
      intent.putExtra("class_name", ManageCategories.class.getSimpleName());
      intent.putExtra("passthrough_string", name);
      startActivityForResult(intent, REQUEST_PASSWORD);
    } else {
      deleteCategory(name);
    }
  }

  /**
   * The notes go to the trash, where they can still be restored.
   */
  private void deleteCategory(String name) {
    // Trashed notes keep their category name, and ManageTrash's restore reinserts that category,
    // so removing the category row here loses nothing for them.
    database.trashCategoryNotes(name);
    database.deleteCategory(name);
    loadCategories();
    showMessage(R.string.manage_categories_msg_deleted);
  }

  /**
   * Package-visible and final so code outside the class can call it; the list is reloaded on both
   * outcomes.
   */
  final void moveNotesToCategory(String oldName, String newName) {
    if (database.moveNotesToCategory(oldName, newName)) {
      showMessage(R.string.manage_categories_msg_moved);
    } else {
      showMessage(R.string.manage_categories_msg_not_moved);
    }
    loadCategories();
  }

  private void renameCategory(String oldName, String newName) {
    // A blank or unchanged name ends quietly, with no message and no reload.
    if (Helper.isBlank(newName) || newName.equals(oldName)) {
      return;
    }

    // Renaming onto an existing name, "Uncategorized" included, would merge two categories.
    if (database.categoryExists(newName)) {
      showMessage(R.string.manage_categories_msg_exists);
    } else {
      database.renameCategory(oldName, newName);
      loadCategories();
      showMessage(R.string.manage_categories_msg_renamed);
    }
  }

  /**
   * Cancelled results and those without data are ignored. Example: PasswordEntry answers RESULT_OK
   * with passthrough_string "Work", and deleteCategory("Work") runs without asking again.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK && data != null) {
      if (requestCode == REQUEST_RENAME) {
        // The old name is read back under the same key it was sent with, so this relies on the
        // result carrying it.
        renameCategory(data.getStringExtra("category_old"), data.getStringExtra("edit_string_value"));
      } else if (requestCode == REQUEST_PASSWORD) {
        deleteCategory(data.getStringExtra("passthrough_string"));
      }
    }

    // The superclass sees every result, handled here or not.
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.manage_categories);
    setTitle(getString(R.string.manage_categories_title));

    database = Helper.getDatabase();
    adapter = new CategoryCursorAdapter(this, database.queryCategories());
    adapter.enableNormalMode();

    categoryList = (ListView)findViewById(R.id.categoryList);
    categoryList.setAdapter(adapter);
    categoryList.setOnItemClickListener(new CategoryItemClickListener(this));
    registerForContextMenu(categoryList);
  }

  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    // The row id from the adapter's cursor is the category's key for getCategoryName.
    long id = ((AdapterView.AdapterContextMenuInfo)menuInfo).id;
    menu.setHeaderTitle(database.getCategoryName(id));
    getMenuInflater().inflate(R.menu.manage_categories_context, menu);
  }

  public boolean onContextItemSelected(MenuItem item) {
    // The name is looked up again at pick time instead of being kept from menu creation.
    String name = database.getCategoryName(((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).id);

    switch (item.getItemId()) {
      case R.id.category_rename : {
        if ("Uncategorized".equalsIgnoreCase(name)) {
          showMessage(R.string.manage_categories_msg_uncategorized);
        } else {
          Intent intent = new Intent(this, RenameCategory.class);
          intent.putExtra("category_old", name);
          startActivityForResult(intent, REQUEST_RENAME);
        }
        return true;
      }

      case R.id.category_delete : {
        // Nothing is deleted until the positive button is pressed; its listener receives the name,
        // while cancel just closes the dialog.
        DialogHelper.createBuilder(this)
            .setIcon(R.drawable.ic_dialog_alert)
            .setTitle(getString(R.string.manage_categories_delete))
            .setMessage(getString(R.string.manage_categories_msg_delete, name))
            .setPositiveButton(getString(R.string.text_button_yes), new CategoryDeleteClickListener(this, name))
            .setNegativeButton(getString(R.string.text_button_cancel), null)
            .show();
        return true;
      }

      case R.id.category_move : {
        // The list's own adapter offers the targets; the listener reads the picked row from it.
        DialogHelper.createBuilder(this)
            .setTitle(getString(R.string.manage_categories_move_title))
            .setAdapter(adapter, new CategoryMoveClickListener(this, adapter, name, this))
            .setNegativeButton(getString(R.string.text_button_cancel), null)
            .show();
        return true;
      }

      default: {
        return super.onContextItemSelected(item);
      }
    }
  }

  @Override
  public void onDestroy() {
    // Detaching the cursor on the way out keeps it from staying open after the screen is gone.
    adapter.changeCursor(null);

    super.onDestroy();
  }
}
