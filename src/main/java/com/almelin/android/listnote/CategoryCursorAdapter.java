package com.almelin.android.listnote;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.almelin.android.listnote.database.NoteDatabaseAdapter;

/**
 * Thin class over 'CursorAdapter' for customizing the category spinner view.
 *
 */
public final class CategoryCursorAdapter extends CursorAdapter {

	
	public CategoryCursorAdapter(Context context, Cursor c) {
		super(context, c);
	}
	
	/**
	 * New views show the normal (unselected) layout
	 */
	public void enableNormalMode() {
		normalMode = true;
	}
	
	public void setTextColor(int color) {
		textColor = color;
		colorSet = true;
	}
	
	/**
	 * These flags only affect views made later in newView. Views that already exist keep their
	 * state.
	 */
	public void enableUncategorizedMode() {
		uncategorizedMode = true;
	}
	
	/**
	 * Takes the cursor current record and populates the passed in view
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((CategoryView) view).setCategory(NoteDatabaseAdapter.cursorToCategoryCount(cursor));
	}
	
	/**
	 * New views show the selected layout.
	 */
	public void enableSelectedMode() {
		selectedMode = true;
	}
	
	/**
	 * Use this to alter the look of the dropdown as well as the 
	 * spinner.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		  View view = super.getDropDownView(position, convertView, parent); 
		  // Dropdown rows always use the normal layout, even when the closed spinner shows the
		  // selected one.
		  if (view == null) view = getView(position, view, parent);
		  ((CategoryView) view).showNormal();
		  // The visibility changes can alter the size, so a new layout pass is requested.
		  view.requestLayout();
		  
		  return view;
	}
	
	/**
	 * Create a new record view
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		CategoryView view = new CategoryView(context, NoteDatabaseAdapter.cursorToCategoryCount(cursor));
		// The modes are applied in this order, so when normal and selected are both set,
		// showSelected runs last and wins.
		if (normalMode)
			view.showNormal();
		if (uncategorizedMode)
			view.setUncategorizedMode();
		if (selectedMode)
			view.showSelected();
		// colorSet, not textColor, records whether a color was chosen, because any int is a valid
		// color.
		if (colorSet)
			view.setTextColor(textColor);
		
		return view;
	}

	private boolean normalMode = false;
	private boolean colorSet = false;
	private int textColor;
	private boolean uncategorizedMode = false;
	private boolean selectedMode = false;
	private int unsetColor = Integer.MIN_VALUE;

}
