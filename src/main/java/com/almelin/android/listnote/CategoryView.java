/*
 * Shows a spinner row with a category name and its note count, with a plain and a selected version
 * of each held as separate text views and switched by visibility. The constructor inflates a light
 * or dark layout, caches the four text views, then fills them through setCategory; showNormal and
 * showSelected later pick which pair is visible. A name of exactly "Uncategorized" is shown as the
 * alias from Helper instead.
 */
package com.almelin.android.listnote;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almelin.android.listnotefree.R;

/**
 * Provides a thin wrapper around a custom 'category_view' layout
 * to use as the spinner layout. 
 *
 */
public final class CategoryView extends RelativeLayout {
	
	public CategoryView(Context context, CategoryCount category) {
		super(context);
		inflater = 
	    	(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (Helper.isLightTheme()) {
			inflateLayout(R.layout.category_view_light);
	    } else {
	    	inflateLayout(R.layout.category_view);
	    }
		setCategory(category);
	}
	
	private void inflateLayout(int layoutId) {
		// Attaching to this view lets findViewById below find the children; these views must exist
		// before setCategory writes to them.
		inflater.inflate(layoutId, this, true);
	    nameView = (TextView) findViewById(R.id.categoryName);
	    selectedNameView = (TextView) findViewById(R.id.categoryNameSelected);
	    countView = (TextView) findViewById(R.id.categoryNumNotes);
	    selectedCountView = (TextView) findViewById(R.id.categoryNumNotesSelected);
	}
	
	private void setUncategorizedName() {
		if ("Uncategorized".equals(category.getName())) {
			final String defaultAlias = Helper.getDefaultCategoryAlias();
			nameView.setText(defaultAlias);
			selectedNameView.setText(defaultAlias);
		}		
	}
	
	public void showNormal() {
		setUncategorizedName();
		nameView.setVisibility(VISIBLE);
		selectedNameView.setVisibility(GONE);
		if (showCount)
			countView.setVisibility(VISIBLE);
		selectedCountView.setVisibility(GONE);
	}
	
	public void setTextColor(int color) {
		nameView.setTextColor(color);
		countView.setTextColor(color);
	}
	
	public void setCategory(CategoryCount categoryCount) {
		category = categoryCount;
		final String categoryName = category.getName();
		nameView.setText(categoryName);
		selectedNameView.setText(categoryName);
		countView.setText(Integer.toString(category.getCount()));
		// A count of 3 shows as "3" in the plain view and "(3)" in the selected one.
		selectedCountView.setText("(" + Integer.toString(category.getCount()) + ")");
		
		if (uncategorizedMode)
			setUncategorizedName();
		else if ("Uncategorized".equals(category.getName())) {
			final String defaultAlias = Helper.getDefaultCategoryAlias();
			nameView.setText(defaultAlias);
			selectedNameView.setText(defaultAlias);
		}
		
		// Read here, so the count visibility in showNormal and showSelected follows the setting as
		// of the last setCategory call.
		showCount = Helper.isNumNotes();
	}
	
	public void showSelected() {
		setUncategorizedName();
		nameView.setVisibility(GONE);
		selectedNameView.setVisibility(VISIBLE);
		selectedNameView.setSelected(true);
		// The selected name gets a 20 dp left inset, converted to pixels for the current screen.
		selectedNameView.setPadding(Helper.dpToPx(20),0,0,0);
		countView.setVisibility(GONE);
		if (showCount)
			selectedCountView.setVisibility(VISIBLE);
	}
	
	public CategoryCount getCategory() { return category; }
	
	public void setUncategorizedMode() {
		uncategorizedMode = true;
	}
	
	private CategoryCount category;
	private TextView nameView;
	private TextView selectedNameView;
	private TextView countView;
	private TextView selectedCountView;
	
	private boolean uncategorizedMode = false;
	private boolean showCount = true;
	
	private LayoutInflater inflater;
}
