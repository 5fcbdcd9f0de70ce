package com.almelin.android.listnote;

/**
 * Package names of the app editions.
 *
 */
public final class PackageNames {
	/**
	 * Both names differ only in the last segment.
	 */
	public static final String listNotePackage = "com.almelin.android.".concat("listnote");
	public static final String listNoteFreePackage = "com.almelin.android.".concat("listnotefree");
}
