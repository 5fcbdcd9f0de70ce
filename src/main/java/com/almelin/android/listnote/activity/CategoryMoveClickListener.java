package com.almelin.android.listnote.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.Toast;

import com.almelin.android.listnote.CategoryCursorAdapter;
import com.almelin.android.listnote.database.NoteDatabaseAdapter;
import com.almelin.android.listnotefree.R;

final class CategoryMoveClickListener implements DialogInterface.OnClickListener {

    final ManageCategories categories;

    final CategoryCursorAdapter adapter;

    final String oldName;

    final Activity activity;

    CategoryMoveClickListener(
    		ManageCategories categoriesIn,
    		CategoryCursorAdapter adapterIn,
    		String oldNameIn,
    		Activity activityIn) {
        categories = categoriesIn;
        adapter = adapterIn;
        oldName = oldNameIn;
        activity = activityIn;
    }

    public final void onClick(DialogInterface dialog, int item) {

        // The clicked row is read from the adapter's cursor at the clicked position, and the
        // category name is taken from it as the move target.
        String newName = (NoteDatabaseAdapter.cursorToCategoryCount(
            (Cursor)adapter.getItem(item))).toString();

        // Picking the category the notes come from would move notes onto themselves, so a short notice
        // is shown and nothing is moved.
        if (oldName.equals(newName)) {

            Toast.makeText(activity, categories.getString(R.string.msg_category_same),
                Toast.LENGTH_SHORT).show();

        } else {

            categories.moveNotesToCategory(oldName, newName);

        }

    }

}
