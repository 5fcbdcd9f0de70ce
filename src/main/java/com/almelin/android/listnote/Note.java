/*
 * Holds one note's text, category, flags, timestamps, color and encrypted text as a Serializable
 * value. The shorter constructors fill in defaults and stamp both dates with the current time. The
 * full constructor copies every value it is given. The id is assigned only through setId, and
 * toString returns the plain text that NoteView displays.
 */
package com.almelin.android.listnote;

import java.io.Serializable;

/**
 * Serializable note model; id serves as the note's identity when NoteView compares it with
 * the activity's current, undo, replacement and unlock ids.
 */
public final class Note implements Serializable
{	
	private String category;	
	private String text;
	/**
	 * Holds the stored encrypted form; NoteView decrypts it through Helper when a locked note is
	 * opened.
	 */
	private String encryptedText;
	private boolean starred;
	private boolean completed;
	private long dateCreated;
	private long dateAltered;
	/**
	 * Zero until setId; NoteView compares it with the activity's and Helper's stored ids.
	 */
	private long id;
	/**
	 * Zero means no custom color, so NoteView falls back to category-based coloring; white is
	 * drawn black on the light theme.
	 */
	private int color;
	private boolean locked;
	private boolean trashed;

	public Note()
	{
		this("");
	}

	public Note(String text)
	{
		this(text, "");
	}

	public Note(String text, String category)
	{
		// Uses unstarred, untrashed, uncompleted, unlocked, color 0 and empty encrypted text; the
		// zero dates are overwritten right after.
		this(text, category, false, false, 0L, 0L, 0, false, "", false);
		// Both dates get the same instant, so they format identically and NoteView hides the
		// created date.
		dateAltered = dateCreated = Helper.currentTimeMillis();
	}

	/**
	 * Full constructor; id is not set here and stays 0 until setId is called.
	 */
	public Note(String text, String category, boolean starred, boolean trashed, long dateCreated, long dateAltered, int color, boolean completed, String encryptedText, boolean locked)
	{
		this.text = text;
		this.category = category;		
		this.starred = starred;
		this.trashed = trashed;
		this.dateCreated = dateCreated;
		this.dateAltered = dateAltered;
		this.color = color;
		this.completed = completed;
		this.encryptedText = encryptedText;
		this.locked = locked;
	}
	
	public final String getCategory() 
	{
		return category;
	}
	
	public final void setColor(int color)
	{
		this.color = color;
	}
	
	public final void setId(long id)
	{
		this.id = id;
	}
	
	public final void setCategory(String category) 
	{
		this.category = category;
	}
	
	public final void setStarred(boolean isStarred)
	{
		this.starred = isStarred;
	}
	
	public final long getId()
	{
		return id;
	}
	
	public final void setText(String text) 
	{
		this.text = text;
	}

	public final void setCompleted(boolean isCompleted) 
	{
		this.completed = isCompleted;
	}

	public final void setLocked(boolean isLocked) 
	{
		this.locked = isLocked;
	}

	public final boolean isStarred()
	{
		return starred;
	}
	
	public final boolean isTrashed()
	{
		return trashed;
	}
	
	public final long getDateCreated()
	{
		return dateCreated;
	}

	public final long getDateAltered()
	{
		return dateAltered;
	}
	
	public final int getColor()
	{
		return color;
	}

	public final boolean isCompleted() 
	{
		return completed;
	}

	public final String getEncryptedText()
	{
		return encryptedText;
	}

	public final boolean isLocked()
	{
		return locked;
	}

    /**
     * Has no separate text getter, so NoteView reads the text through this.
     */
    @Override
    public final String toString()
    {
        return text;
    }
}
