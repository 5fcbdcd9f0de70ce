package com.almelin.android.listnote;

import java.io.Serializable;

/**
 * Holds a category name and children count.
 *
 */
public final class CategoryCount implements Serializable {
	/**
	 * Initialize the object by storing the passed in parameters
	 * 
	 * @param name Category name
	 * @param count Number of category children
	 */
	public CategoryCount(String name, int count) {
		this.name = name;
		this.count = count;
	}
	
	public String getName() { return name; }
	
	public int getCount() { return count; }
	
	/**
	 * Returns the name alone, so widgets that display toString show no count.
	 */
	@Override
	public String toString() { return name; }
	
	private String name;
	private int count;
}
