package com.almelin.android.listnote;

import android.content.DialogInterface;

/**
 * Click listener that does nothing.
 *
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {
	/**
	 * For places that need a listener object but where a click should change nothing.
	 */
	public void onClick(DialogInterface dialog,
			int which) {
		// This method intentionally left blank.
	}
}
