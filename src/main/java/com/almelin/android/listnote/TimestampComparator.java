/*
 * Orders DatedCategory objects by timestamp, oldest first.
 */
package com.almelin.android.listnote;

import java.util.Comparator;

/**
 * Compares two 'DatedCategory' objects for sorting by timestamp value.
 *
 */
public final class TimestampComparator implements Comparator<Object> {
	public int compare(Object object1, Object object2) {
		int rc = 0;
		long milli1 = ( (DatedCategory) object1).getTimestamp();
		long milli2 = ( (DatedCategory) object2).getTimestamp();
		// Comparing instead of subtracting keeps long differences from overflowing an int; any
		// non-DatedCategory argument throws ClassCastException.
		if (milli1 < milli2)
			rc = -1;
		else if (milli1 == milli2)
			rc = 0;
		else
			rc = 1;
		return rc;
	}
}
