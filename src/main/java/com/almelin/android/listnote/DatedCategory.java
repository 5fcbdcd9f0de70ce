package com.almelin.android.listnote;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Provides an implementation of a category/note that's intended for
 * displaying the category/note along with an associated timestamp.
 * As such, this class groups the category/note title and subtitle
 * with a 'Long' time stamp, a formatted date and a note count.
 *
 */
public final class DatedCategory extends ListItem {

	/**
	 * 
	 * @param title
	 * @param subtitle
	 * @param locked
	 */
	private DatedCategory(String title, String subtitle, String locked) {
		super(title, subtitle, locked);
	}
	
	/**
	 * Create a new instance of DatedCategory, populating the
	 * title and subtitle line, the timestamp and its formatted date.
	 * 
	 * @param title
	 * @param subtitle
	 */
	public DatedCategory(String title, String subtitle, String locked, long timestamp, int numNotes) {
	    // The timestamp is milliseconds since the epoch. The date is formatted once with the
	    // default locale and time zone, and later changes to either do not update it.
	    this(title, subtitle, locked);
	    this.timestamp = timestamp;
	    Date d = new Date(timestamp);
	    // The cast is needed to call applyPattern, which replaces the locale's default pattern.
	    SimpleDateFormat formatter = (SimpleDateFormat) SimpleDateFormat.getInstance();
	    formatter.applyPattern("MMM d, yyyy h:mm a");
	    this.formattedDate = formatter.format(d);
		this.noteCount = numNotes;
	}

	/**
	 * TimestampComparator sorts by this value.
	 */
	public long getTimestamp() { return timestamp; }
	
	public int getNoteCount() { return noteCount;}
	
	public String getFormattedDate() { return formattedDate; }

	public String getFilePath() { return filePath; }

	public void setFilePath(String filePath) { this.filePath = filePath; }
	
	private long timestamp = 0;
	
	private int noteCount = 0;
	
	private String formattedDate = null;

	private String filePath = null;
}
