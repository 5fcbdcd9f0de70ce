package com.almelin.android.listnote.activity;

import android.content.DialogInterface;

/**
 * Deletes the category whose name was captured at construction through deleteCategoryIfUnlocked.
 * The clicked item index is ignored, so every button of the dialog does the same.
 */
final class CategoryDeleteClickListener implements DialogInterface.OnClickListener {

    final ManageCategories categories;

    final String categoryName;

    CategoryDeleteClickListener(ManageCategories categoriesIn, String categoryNameIn) {
        categories = categoriesIn;
        categoryName = categoryNameIn;
    }

    public final void onClick(DialogInterface dialog, int item) {
        categories.deleteCategoryIfUnlocked(categoryName);
    }

}
