/*
 * Shows one note as a list row, either collapsed to a single ellipsized line with a short date, or
 * expanded with the full linkified text, a category spinner, action buttons, both dates and speech
 * continue, undo and replacement buttons. The hosting context must be a ListNote. setNote reads
 * the continue, last-speech and replacement ids from it, and expand uses them to pick the speech
 * buttons. Clicks and category changes call back into the activity to save, star, trash, edit or
 * update. A locked note expands only while Helper's unlocked id matches, and its text is then
 * decrypted for display. Unchecking a row collapses it, and resetView re-expands a row whose note
 * Helper records as expanded.
 */
package com.almelin.android.listnote;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.almelin.analytics.Analytics;
import com.almelin.android.listnote.activity.ListNote;
import com.almelin.android.listnote.activity.ListNoteBackup;
import com.almelin.android.listnote.database.NoteDatabaseAdapter;
import com.almelin.android.listnotefree.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class NoteView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemSelectedListener, Checkable
{
	/**
	 * Package-visible so SpeechReplacementCallback can update the note through the activity.
	 */
	ListNote activity;	
	Note note;	
	
	private ImageView categoryBar;
	private ImageView highlightBar;
	private RelativeLayout textStarLayout;
	private TextView noteText;
	private TextView dateCreatedText;
	private TextView dateAlteredText;
	private TextView dateCollapsedText;
	private TextView warningText;
	private Spinner categorySpinner;
	private LinearLayout alterLayout;
	
	private ImageView expandIcon;	
	private ImageView lockedIcon;
	
	private ImageButton editButton;	
	private ImageButton deleteButton;
	private ImageButton starButton;
	
	private Button continueButton;
	private Button continueUndoButton;
	private ImageButton speechReplacementsButton;

	private NoteViewListener listener;	

	private boolean checked;
	private boolean expanded;
	/**
	 * Set in setNote by comparing this note's id with the activity's continue, last-speech and
	 * replacement ids; expand reads them.
	 */
	private boolean isCurrentNote;
	private boolean hasUndo;
	private boolean hasReplacements;
	/**
	 * Fills the category spinner once per binding; resetView clears it so a recycled row reloads
	 * for its new note.
	 */
	private boolean categoryLoaded;

	/**
	 * Record which bars updateCategoryColors colored, so both bars can be given the same color.
	 */
	private boolean hasHighlight;
	private boolean hasCategoryColor;

	/**
	 * These hold color resource ids, not colors; they are resolved through getResources().getColor
	 * when used.
	 */
	private int completedColor;
	private int textColor;
	private int highlightColor;
	private int uncategorizedColor;

	/**
	 * Left inset of the text area: 10dp inside the backup activity, otherwise 0.
	 */
	private int paddingStart;
    
    public NoteView(Context context, Note note)
    {
        super(context);

        this.checked = false;
        this.expanded = false;
	    this.isCurrentNote = false;
	    this.hasUndo = false;
	    this.hasReplacements = false;	    
	    this.categoryLoaded = false;

        // Throws ClassCastException unless the view is created by a ListNote.
        this.activity = (ListNote) context;

	    if (isBackup()) paddingStart = Helper.dpToPx(10);
	    else paddingStart = Helper.dpToPx(0);
        
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);     
                   
	    // The theme picks both the layout and the color resource ids used later for text,
	    // highlight and uncategorized notes.
	    if (Helper.isLightTheme())
	    {
		    li.inflate(R.layout.note_view_light, this, true);
		    completedColor = R.color.gray;
		    textColor = R.color.gray_darkest;
		    highlightColor = R.color.test2;
		    uncategorizedColor = R.color.test1;
	    }
	    else
	    {
		    li.inflate(R.layout.note_view, this, true);
		    completedColor = R.color.gray;
		    textColor = R.color.white;
		    highlightColor = R.color.blue;
		    uncategorizedColor = R.color.green;
	    }
               
        textStarLayout = (RelativeLayout) findViewById(R.id.textStarRelative);
        noteText = (TextView) findViewById(R.id.textNote);
        noteText.setLinkTextColor(getResources().getColor(R.color.g_blue_light));
        
        continueButton = (Button) findViewById(R.id.buttonContinue);
	    continueUndoButton = (Button) findViewById(R.id.buttonContinueSpeechUndo);
	    speechReplacementsButton = (ImageButton) findViewById(R.id.buttonSpeechReplacements);

        dateCollapsedText = (TextView) findViewById(R.id.dateCollapsed);
        dateCreatedText = (TextView) findViewById(R.id.dateCreated);
        dateAlteredText = (TextView) findViewById(R.id.dateAltered);
        warningText = (TextView) findViewById(R.id.textWarning);
	    lockedIcon = (ImageView) findViewById(R.id.locked);
        expandIcon =  (ImageView) findViewById(R.id.expandImage);
        expandIcon.setVisibility(View.GONE);

 
        
        alterLayout = (LinearLayout) findViewById(R.id.linearLayoutAlter);       

        starButton = (ImageButton) findViewById(R.id.buttonStar);
	    // The backup activity offers no starring.
	    if (isBackup()) starButton.setVisibility(View.GONE);
        deleteButton = (ImageButton) findViewById(R.id.buttonDelete);
        editButton = (ImageButton) findViewById(R.id.buttonEdit);             
        
        categoryBar = (ImageView) findViewById(R.id.imageView1);
        highlightBar = (ImageView) findViewById(R.id.imageView2);
        categorySpinner = (Spinner) findViewById(R.id.spinnerEditCategory);
        categorySpinner.setOnItemSelectedListener(this);
        
        // Must follow the findViewById calls because setNote writes into those views;
        // collapseNote(true) then forces the collapsed layout, since expanded is already false.
        setNote(note); 
        collapseNote(true);
	    
	    deleteButton.setOnClickListener(this);
	    editButton.setOnClickListener(this);
	    continueButton.setOnClickListener(this);
	    continueUndoButton.setOnClickListener(this);
	    speechReplacementsButton.setOnClickListener(this);

	    updateStarIcon();
	    updateCompletedStyle();
	    
	    // The adapter sets the listener after construction.
	    listener = null;       
    }

	/**
	 * When rebuild is false, this does nothing unless the row is expanded.
	 */
	private void collapseNote(boolean rebuild)
	{
		if (expanded || rebuild)
		{
			noteText.setEllipsize(TextUtils.TruncateAt.END);  
			noteText.setSingleLine();
			// Drops the link movement method that Linkify installed, so a collapsed row has no
			// active links.
			noteText.setMovementMethod(null);	
			     
			alterLayout.setVisibility(android.widget.LinearLayout.GONE);
			dateCreatedText.setVisibility(View.GONE);
			dateAlteredText.setVisibility(View.GONE);
			dateCollapsedText.setVisibility(View.VISIBLE);
			
			continueButton.setVisibility(View.GONE);
			continueUndoButton.setVisibility(View.GONE);
			speechReplacementsButton.setVisibility(View.GONE);

			textStarLayout.setPadding(paddingStart, 0, 0, 0);
			noteText.setPadding(0, 0, Helper.dpToPx(5), 0);

			// Cleared before updateCategoryColors so the expansion highlight is removed.
			this.expanded = false;
			updateCategoryColors();
			
			requestLayout();
		}		
	}

	/**
	 * Compares simple class names, so any activity whose simple name is ListNoteBackup counts.
	 */
	private boolean isBackup()
	{
		return activity.getClass().getSimpleName().equals(ListNoteBackup.class.getSimpleName());
	}
	
	private void updateCompletedStyle()
	{ 
		if (note.isCompleted())
		{
			// Only the strike-through bit is toggled; other paint flags stay as they are.
			noteText.setPaintFlags(noteText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			noteText.setTextColor(getResources().getColor(completedColor));
		}
		else 
		{
			noteText.setPaintFlags(noteText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			noteText.setTextColor(getResources().getColor(textColor));
		}
	}
	
	/**
	 * Color order: a white note color becomes black on the light theme and stays white otherwise;
	 * any other nonzero color is used as is; "Uncategorized" gets the theme's uncategorized color;
	 * a category missing from the activity gets purple; otherwise no bar. The final block gives
	 * both bars one color. A category color wins over the highlight, and an expanded note without
	 * one gets the highlight on both bars. For example, an expanded note with color 0 in an
	 * existing category has both bars drawn in highlightColor.
	 */
	private void updateCategoryColors()
	{ 				
		boolean hasCategory = activity.categoryExists(note.getCategory());
		int colorCat = 0;
		
		if (expanded) 
		{
			colorCat = getResources().getColor(highlightColor);
			highlightBar.setBackgroundColor(colorCat);
			hasHighlight = true;
		}
		else 
		{
			highlightBar.setBackgroundColor(0);	
			hasHighlight = false;
		}
		
		if (note.getColor() == getResources().getColor(R.color.white))
		{
            if (Helper.isLightTheme()) colorCat = getResources().getColor(R.color.black);
            else colorCat = note.getColor();

			categoryBar.setBackgroundColor(colorCat);
			hasCategoryColor = true;
		}
		else if (note.getColor() != 0)
		{
			colorCat = note.getColor();
			categoryBar.setBackgroundColor(colorCat);
			hasCategoryColor = true;
		}
		else if (note.getCategory().equals("Uncategorized"))
		{
			colorCat = getResources().getColor(uncategorizedColor);
			categoryBar.setBackgroundColor(colorCat);
			hasCategoryColor = true;
		}
		else if (!hasCategory)
		{
			colorCat = getResources().getColor(R.color.purple);
			categoryBar.setBackgroundColor(colorCat);
			hasCategoryColor = true;
		}
		else
		{
			categoryBar.setBackgroundColor(0);
			hasCategoryColor = false;
		}
		
		if (hasHighlight || hasCategoryColor)
		{
			if (hasCategoryColor) highlightBar.setBackgroundColor(colorCat);
			else if (!hasHighlight) highlightBar.setBackgroundColor(colorCat);	
			else if (!hasCategoryColor) categoryBar.setBackgroundColor(colorCat);
		}
	}
	
	private void updateStarIcon()
	{
		// Re-registers the click listener on every refresh.
		starButton.setOnClickListener(this);
	    
		if (note.isStarred())
		{
            if (Helper.isLightTheme()) starButton.setImageDrawable(getResources().getDrawable(R.drawable.star_on_light));
            else starButton.setImageDrawable(getResources().getDrawable(R.drawable.star_on));
		}
		else
		{
            if (Helper.isLightTheme()) starButton.setImageDrawable(getResources().getDrawable(R.drawable.star_off_light));
            else starButton.setImageDrawable(getResources().getDrawable(R.drawable.star_off));
		}
	}
	
	/**
	 * Matches by id alone, so it is also true for an unlocked note whose id matches.
	 */
	private boolean isUnlocked()
	{
		// A locked note counts as unlocked only while the stored unlocked note id equals this note's
		// id.
		return Helper.getUnlockedNoteId() == note.getId();
	}
	
	private void applyLinks()
	{
		// Linkify.ALL marks web addresses, email addresses, phone numbers and map addresses.
		Linkify.addLinks(noteText, Linkify.ALL);
	}
	
	public final Note getNote() 
	{
		return note;
	}
	
    public final void setNote(Note note) 
    {    	
    	  	this.note = note;
        // Shows the plain text even for locked notes; expand replaces it with the decrypted text.
        noteText.setText(this.note.toString());
        
        applyLinks();
                
        Date dateCreated = new Date(this.note.getDateCreated());
        Date dateAltered = new Date(this.note.getDateAltered());

        SimpleDateFormat fmtEdit = (SimpleDateFormat) java.text.SimpleDateFormat.getInstance();
        
        Date currentDate = new Date();
        // Age since the last change picks the collapsed format: over 365 days gives "MMM d, yyyy",
        // over one day gives "MMM d", and anything newer shows only the time. For example, an edit
        // three days ago shows as month and day.
        long dateDiff = currentDate.getTime() - dateAltered.getTime();   
        long year  = 1000l * 60 * 60 * 24 * 365;
        long day  = 1000l * 60 * 60 * 24;
       
        if (dateDiff > year) fmtEdit.applyPattern("MMM d, yyyy");
        else if (dateDiff > day) fmtEdit.applyPattern("MMM d");
        else fmtEdit.applyPattern("h:mm a");

        dateCollapsedText.setText(fmtEdit.format(dateAltered));
        
        // Both expanded dates use the full pattern to the minute; expand hides the created date
        // when the two strings match.
        fmtEdit.applyPattern("MMM d, yyyy h:mm a");  
   
        dateAlteredText.setText(fmtEdit.format(dateAltered));   
        dateCreatedText.setText(fmtEdit.format(dateCreated));
    
        if (this.note.isLocked()) lockedIcon.setVisibility(View.VISIBLE);
        else lockedIcon.setVisibility(View.GONE);
        
        // Recomputed on every bind, because a recycled row may now hold another note.
        if (activity.getContinueId() == this.note.getId()) isCurrentNote = true;
        else isCurrentNote = false;
	    
	    if (activity.getLastSpeechId() == this.note.getId()) hasUndo = true;
	    else hasUndo = false;

	    if (activity.getReplacementId() == this.note.getId()) hasReplacements = true;
	    else hasReplacements = false;
    }
    
    public final void setListener(NoteViewListener listener)
    {
    	this.listener = listener;
    }
    
    /**
     * Does nothing when the row is already expanded, or when the note is locked and not the
     * unlocked note.
     */
    public final void expand()
    {  	    	
			boolean isUnlocked = isUnlocked();

			if (!expanded && (!note.isLocked() || isUnlocked))
			{
				if (isUnlocked && note.isLocked())
				{
					// The backup activity decrypts with the session key; the main list uses the
					// encryption key.
					if (isBackup()) noteText.setText(Helper.decryptNoteWithKey(note, Helper.getSessionKey()));
					else
					{
						// Example: a blank decryption of a non-blank note reloads the note by id,
						// decrypts again, and if that is still blank shows the encrypted text
						// itself.
						String decryptedText = Helper.decryptNoteWithKey(note, Helper.getEncryptionKey());

						// An empty decryption of non-empty text reloads the note from the store
						// and retries, then falls back to the stored encrypted text.
						if (Helper.isBlank(decryptedText) && !Helper.isBlank(note.toString()))
						{
							Cursor newNote = activity.getNoteStore().fetchNote(note.getId());
                            Note finalNote = NoteDatabaseAdapter.cursorToNote(newNote);
                            // Keeps the current note when the cursor yields none; otherwise the
                            // field is replaced by the reloaded note.
                            if (null != finalNote) note = finalNote;
							decryptedText = Helper.decryptNoteWithKey(note, Helper.getEncryptionKey());

							if (Helper.isBlank(decryptedText)) decryptedText = note.getEncryptedText();

							Log.w("NoteView", "Refreshed note");
						}

						noteText.setText(decryptedText);
					}
				}

				noteText.setSingleLine(false);
				noteText.setEllipsize(null);

				// Re-applied because the text may have just been replaced by its decrypted form.
				applyLinks();

				if (!categoryLoaded)
				{
					// selectCategory returns the spinner to use, so the field is reassigned and
					// the listener re-registered below.
					categorySpinner = activity.selectCategory(categorySpinner, note.getCategory(), false);
					categoryLoaded = true;
				}

				categorySpinner.setOnItemSelectedListener(this);

				// The edit area stays hidden in the backup activity.
				if (!isBackup()) alterLayout.setVisibility(android.widget.LinearLayout.VISIBLE);

				dateCollapsedText.setVisibility(View.GONE);
				dateAlteredText.setVisibility(View.VISIBLE);

				// The created date appears only when it differs from the altered date at minute
				// resolution.
				if (!dateCreatedText.getText().toString().equals(dateAlteredText.getText().toString()))
					dateCreatedText.setVisibility(View.VISIBLE);

				textStarLayout.setPadding(paddingStart, 0, 0, Helper.dpToPx(14));
				noteText.setPadding(0, 0, Helper.dpToPx(15), 0);

				if (note.isTrashed())
				{
					warningText.setText(activity.getString(R.string.warning_note_trash));
					warningText.setVisibility(View.VISIBLE);
				}
				else warningText.setVisibility(View.GONE);

				if (this.isCurrentNote)
				{
					continueButton.setVisibility(android.widget.Button.VISIBLE);

					if (hasUndo) continueUndoButton.setVisibility(android.widget.Button.VISIBLE);
					else continueUndoButton.setVisibility(android.widget.Button.GONE);

					// The replacements button appears only when Helper holds more than one speech
					// option; otherwise it keeps the GONE set by collapsing.
					if (hasReplacements)
					{
						ArrayList<String> replacements = Helper.getSpeechOptions();
						if (null != replacements && replacements.size() > 1) speechReplacementsButton.setVisibility(android.widget.Button.VISIBLE);
					}
					else speechReplacementsButton.setVisibility(android.widget.Button.GONE);
				}
				else
				{
					continueButton.setVisibility(android.widget.Button.GONE);
					continueUndoButton.setVisibility(android.widget.Button.GONE);
					speechReplacementsButton.setVisibility(android.widget.Button.GONE);
				}

				// Set before updateCategoryColors so the highlight bar is applied.
				this.expanded = true;
				updateCategoryColors();

				this.requestLayout();
			}
    }
    
    public final void collapse()
	{
		this.collapseNote(false);
	}
    
    public final boolean isExpanded()
    {
	    return this.expanded;
    }
    
    /**
     * Flips the local flag first, so the activity receives the note already updated.
     */
    public final void toggleCrossed()
    {
	    if (note.isCompleted()) 
	    {
	    	note.setCompleted(false);
	    	activity.uncrossNote(note);
	    }
	    else 
	    {
	    	note.setCompleted(true);	    	
	    	activity.crossNote(note);
	    }
    }    

    public final void toggleLock()
    {
    	if (note.isLocked()) 
    	{
    		note.setLocked(false);
    		activity.unlockNote(note);
    	}
    	else 
    	{
    		note.setLocked(true);
    		activity.lockNote(note);
    	}
    }
    
    /**
     * Called after setNote for a recycled row; collapseNote(false) collapses only if the row was
     * expanded.
     */
    public final void resetView()
	{
		this.categoryLoaded = false;
		this.collapseNote(false);
	    this.updateStarIcon();
	    this.updateCategoryColors();
	    this.updateCompletedStyle();           
	    // Clears the link movement method that setNote's applyLinks installed, even for a row that
	    // was already collapsed.
	    noteText.setMovementMethod(null);
        warningText.setVisibility(View.GONE);
        
        if (Helper.getExpandedNoteId() == note.getId()) expand();
	}    
    
    @Override
    public final boolean isChecked()
    {
    	return this.checked;
    }

    @Override
    public final void onClick(View view)
	{		
    		if (view.getId() == deleteButton.getId())
		    {
			    Analytics.getInstance().trackButtonPress("Trash");
			    // Collapses before the activity trashes or restores the note, so the row does not
			    // stay expanded.
			    collapseNote(false);
			    activity.restoreOrTrashNote(note);
			    requestLayout();
		    }
		    else if (view.getId() == editButton.getId())
		    {
			    Analytics.getInstance().trackButtonPress("Edit");
			    activity.openEditNote(note, false, false);
		    }
		    else if (view.getId() == starButton.getId())
		    {
			    Analytics.getInstance().trackButtonPress("Star");
			    // Star taps on a locked note are ignored unless it is the unlocked note, and then
			    // only while it is expanded.
			    if (!note.isLocked() || isUnlocked()) 
			    {
				    if (isUnlocked() && !expanded) return;

				    if (note.isStarred())
				    {
					    note.setStarred(false);
					    activity.unstarNote(note);
				    }
				    else
				    {
					    note.setStarred(true);
					    activity.starNote(note);
				    }
			    }  
		    }
		    else if (view.getId() == continueButton.getId())
		    {
			    Analytics.getInstance().trackButtonPress("ContinueSpeech");

			    String text;

			    // Saves the current text, decrypted if locked, as the undo text before speech
			    // continues.
			    if (note.isLocked()) text = Helper.decryptNoteWithKey(note, Helper.getEncryptionKey());
			    else text = note.toString();

			    Helper.setUndoText(text);

			    // Continuous speech opens the activity's editor in speech mode; otherwise Helper
			    // opens the editor.
			    if (Helper.isSpeechContinuous()) ((ListNote) getContext()).openEditNote(note, true, true);
			    else Helper.editNote(getContext(), note);
		    }
			else if (view.getId() == continueUndoButton.getId())
			{
				Analytics.getInstance().trackButtonPress("ContinueSpeechUndo");

				String text = Helper.getUndoText();

				// A blank undo text leaves the note unchanged.
				if (!Helper.isBlank(text))
				{
					note.setText(text);
					// Clearing both ids hides the undo and replacement buttons once rows are bound
					// again.
					activity.clearLastSpeechId();
					activity.clearReplacementId();
					activity.updateNote(note, note.isLocked());
				}
			}
			else if (view.getId() == speechReplacementsButton.getId())
			{
				Analytics.getInstance().trackButtonPress("SpeechReplacements");

				String text = Helper.getUndoText();
				// The dialog starts from the undo text; SpeechReplacementCallback appends the
				// chosen word to it.
				Helper.showReplaceDialog(activity, text, new SpeechReplacementCallback(this, text));
			}
	}
    
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
	    if (null == note || null == activity) return;
	    
	    CategoryView categoryView = (CategoryView) view;
	    if (null == categoryView) return;
	    
	    Spinner spinner = (Spinner) parent;
	    if (null == spinner) return;
	    
	    Cursor cat = (Cursor) spinner.getSelectedItem();
	    if (null == cat) return;
	    
	    // The spinner items are category cursor rows, read through the "category" column.
	    String selectedCategory = cat.getString(cat.getColumnIndex("category"));
	    if (null == selectedCategory) return;
	    
	    CategoryCursorAdapter adapter = (CategoryCursorAdapter) spinner.getAdapter();
	    if (null == adapter) return;
	    
	    // Saves only a real change, so reselecting the note's current category writes nothing.
	    if (!selectedCategory.equals(note.getCategory()))
	    {
		    
		    note.setCategory(selectedCategory);
		    activity.saveNote(note);	
		    
		    //if we are in a cat that isn't uncategorized, then the note will leave that cat
		    if (!activity.getSelectedCategory().equals("Uncategorized")) activity.clearSelection();
		    Analytics.getInstance().trackUserAction("MoveNote");
	    }
	    
	    adapter.notifyDataSetChanged();
	    spinner.requestLayout();	    	    
    }
    
    @Override
    protected final void onLayout(boolean changed, final int l, final int t, final int r, final int b)
    {
        super.onLayout(changed, l, t, r, b);
	    
	    if (changed)
	    {			
			// Opens the full view once this expanded note, the one waiting for it, has been laid
			// out.
			if (note.getId() == Helper.getPendingViewNoteId() && this.expanded) activity.openViewFull(Helper.getPendingViewNoteId());
	    }
    }
    
    @Override
    public final void onNothingSelected(AdapterView<?> parent)
    {
    }
    
    @Override
    public final void setChecked(boolean checked)
    {
    	this.checked = checked;

        // Unchecking collapses the row; checking does not expand it.
        if (!checked) collapseNote(false);
    }
    
    @Override
    public final void toggle()
    {
    	if (this.expanded) collapseNote(false);
    	else expand();
    }    
}
