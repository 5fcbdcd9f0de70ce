package com.almelin.android.listnote.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Messenger;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.almelin.analytics.Analytics;
import com.almelin.android.DialogHelper;
import com.almelin.android.listnote.Helper;
import com.almelin.android.listnote.Note;
import com.almelin.android.listnote.SoundController;
import com.almelin.android.listnotefree.R;
import com.almelin.android.speech.CommonSpeechService;

import java.util.ArrayList;

/**
 * Note editor that returns the edited text and Note to the caller through setResult, with optional
 * continuous speech input fed back through speechHandler and messenger.
 */
public class EditNote extends BaseActivity implements TextWatcher, View.OnClickListener {
    String originalText;

    protected EditText editText;
    protected Button submitButton;
    protected ImageButton submitImageButton;
    protected ImageButton speechButton;
    protected Button cancelButton;
    protected ImageButton cancelImageButton;
    protected Note note;
    protected boolean isNewNote;

    protected String lastText;
    protected boolean continueResult;

    /**
     * True from a speech insertion until the next text change, so the discard and replace actions
     * only undo text that has not been edited since.
     */
    private boolean hasPendingReplacement = false;
    protected String pendingText;
    protected int pendingSelection;

    private boolean savedOnPause = false;
    private boolean skipSaveOnPause = false;

    protected String savedText;
    protected int savedSelection;
    protected boolean speechPending;

    protected boolean keepScreenOn = false;
    protected CountDownTimer idleTimer;

    protected int speechPaddingTop;
    protected int speechPaddingRight;
    protected int speechPaddingBottom;
    protected int speechPaddingLeft;
    protected CountDownTimer countdownTimer;
    protected final int defaultCountdownMs = 10000;
    protected boolean countdownRunning;
    protected Drawable progressBlue;
    protected Drawable progressYellow;
    protected Drawable indeterminateDrawable;
    protected Drawable speechButtonBackground;
    protected Drawable speechButtonDrawable;
    protected boolean dictating;
    protected ProgressBar speechVolume;
    protected ProgressBar speechCountdown;
    protected boolean hintShown;
    protected boolean speechWaiting;
    protected boolean speechRunning;
    protected boolean speechReady;
    protected boolean countdownPaused;
    protected boolean startRecognition;
    protected boolean continueSpeech;
    
    protected boolean paused;
    protected boolean destroyed;
    protected boolean initialized = true;
    
    protected final int speechTimeoutMs = 45000;
    /**
     * Created with the field declarations so messenger can wrap it; both exist before onCreate and
     * are never null inside this class.
     */
    protected final EditNoteSpeechHandler speechHandler = new EditNoteSpeechHandler(this, this);
    protected final Messenger messenger = new Messenger(speechHandler);
    protected final int maxReplacements = 10;
    protected ArrayList replacements;
    boolean resumedFromPause = false;

    protected void setPendingReplacement(String pendingText, int pendingSelection) {
        hasPendingReplacement = true;
        this.pendingText = pendingText;
        this.pendingSelection = pendingSelection;
    }
    
    /**
     * Inserts text at the selection start and records the old text and cursor as a pending
     * replacement. The insertion fires afterTextChanged, which clears any earlier pending flag,
     * and only then is the new one set. Reversing those two steps would clear the flag that was
     * just set.
     */
    private void insertAtCursor(String text, boolean markSelection) {
        int start = editText.getSelectionStart();
        String old = editText.getText().toString();
        // A selection start of -1 (no selection) would make substring throw, so the EditText must
        // have a cursor here.
        String newText = old.substring(0, start);
        String after = old.substring(start);

        newText += text; // Insert text at the cursor location.
        int newPos = newText.length();

        // Append any remaining text after the cursor.
        if (after.length() > 0) {
            // Helper.appendWord joins the tail instead of plain concatenation; newPos is taken
            // before this, so the cursor or selection ends right after the inserted text and never
            // includes the tail.
            newText = Helper.appendWord(newText, after);
        }

        editText.setText(newText);

        // Select the inserted text if requested.
        if (markSelection) {
            editText.setSelection(start, newPos);
        } else {
            editText.setSelection(newPos);
        }

        // Must stay after setText. If it ran first, afterTextChanged would clear it straight away.
        setPendingReplacement(old, start);
    }

    /**
     * Passes the text before the cursor to joinWithSpacing along with the spoken text. The result
     * is then inserted at the cursor, so that prefix shows up twice unless joinWithSpacing returns
     * only the part to add.
     */
    protected final void insertFormattedText(String formatted, boolean markSelection) {
        int start = editText.getSelectionStart();
        String old = editText.getText().toString().substring(0, start);
        String newText = Helper.joinWithSpacing(old, Helper.fixSpokenText(formatted));

        insertAtCursor(newText, markSelection);
    }

    protected final void insertFormattedAtEnd(String formatted) {
        insertFormattedText(formatted, false);
    }
    
    protected final void insertText(String word) {
        insertAtCursor(word, false);
    }

    /**
     * Called on every text change, so the idle timer restarts from zero each time. The screen-on
     * flag is set once and tracked by keepScreenOn so it is not set again.
     */
    private void startIdleTimer() {
        // Make sure screen stays on until timer goes off.
        if (!keepScreenOn) {
            Helper.setKeepScreenOn(this, true);
            keepScreenOn = true;
        }

        // Create idle timer if it doesn't exist yet.
        if (this.idleTimer == null) {
            this.idleTimer = new EditNoteIdleTimer(this);
        } else {
            // Reuses the existing timer; cancel before start so only one countdown is ever in
            // flight.
            this.idleTimer.cancel();
        }

        this.idleTimer.start();
    }

    /**
     * Builds the result Intent the caller reads to keep the note open for more editing. The undo
     * and replacement flags are added only when the text still equals lastText, meaning nothing
     * was typed after the last speech result.
     */
    private void setResultWithNote() {
        String editString = editText.getText().toString();

        // Instruct application to hold note for further editing.
        Intent i = new Intent();
        i.putExtra("edit_string_value", editString);
        i.putExtra("note_object", note);

        // Set flag to re-launch in continuous speech mode.
        if (continueResult) {
            i.putExtra("show_continue", true);

            if (editString.equals(lastText)) {
                // Show last spoken phrase.
                if (continueSpeech) {
                    i.putExtra("show_undo", true);
                }

                // Show replacement options stored by speech service.
                if (replacements != null && replacements.size() > 1) {
                    i.putExtra("show_replacements", true);
                    i.putExtra("replacements", replacements);

                }
            }
        }

        setResult(RESULT_OK, i);
    }
    
    /**
     * Yellow while dictating, blue otherwise. The progress is set to 0 and then restored so the
     * bar redraws with the new drawable at the old bounds; without that reset the new drawable can
     * keep stale bounds.
     */
    private void swapProgressDrawable() {
        Drawable progressDrawable;
        
        if (dictating) {
            progressDrawable = progressYellow;
        } else {
            progressDrawable = progressBlue;
        }
        
        // Reset the progress indicator to update the bounds.
        int value = speechCountdown.getProgress();
        speechCountdown.setProgress(0);

        // Use the sizing from the original drawable.
        progressDrawable.setBounds(speechCountdown.getProgressDrawable().getBounds());

        // Swap the drawables and restore the progress value.
        speechCountdown.setProgressDrawable(progressDrawable);
        speechCountdown.setProgress(value);
    }
    
    /**
     * Saves the EditText state before starting so restoreState can roll back. Recolors the button
     * as a pause control and adjusts padding 1dp up for the different background. Stops the
     * service first so a running instance restarts with the current messenger and locale.
     */
    private void startSpeech() {
        // Reset error count on service start.
        speechHandler.resetErrorCount();
        
        // Mute speech service start and stop beep.
        SoundController.mute();
        
        // Save EditText state.
        saveState();
        
        speechButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_media_pause));
        
        if (Helper.isLightTheme()) {
            speechButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_yellow_light));
        } else {
            speechButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_yellow));
        }
        
        int iconShift = Helper.dpToPx(1);
        // Moves the icon up by 1dp: top and bottom padding are both reduced by the same amount.
        speechButton.setPadding(speechPaddingLeft, speechPaddingTop - iconShift, speechPaddingRight, speechPaddingBottom - iconShift);
        speechReady = false;
        countdownPaused = false;

        // Create intent and set parameters.
        Intent intent = new Intent(this, CommonSpeechService.class);
        intent.putExtra("MESSENGER", messenger);
        intent.putExtra("LANGUAGE", Helper.getSpeechLocale());

        // Stop/start the speech service.
        stopService(intent);
        startService(intent);
        
        // Show the countdown indicator.
        speechRunning = true;
        startCountdown();
    }
    
    /**
     * Undoes everything startSpeech changed: cancels the countdown, restores the button drawables
     * and padding saved in onCreate, hides both progress bars and unmutes. The null checks matter
     * because the bars are only looked up when continuous speech is on.
     */
    private void stopSpeech() {
        // Stop the countdown timer.
        cancelCountdown();
        
        // Create intent.
        Intent intent = new Intent(this, CommonSpeechService.class);
        
        if (this.messenger != null) {
            intent.putExtra("MESSENGER", this.messenger);
        }

        // Stop service
        stopService(intent);
        speechReady = false;
        speechRunning = false;
        skipSaveOnPause = false;
        speechButton.setImageDrawable(speechButtonDrawable);
        speechButton.setBackgroundDrawable(speechButtonBackground);
        speechButton.setPadding(speechPaddingLeft, speechPaddingTop, speechPaddingRight, speechPaddingBottom);
        dictating = false;
        
        if (speechCountdown != null) {
            speechCountdown.setVisibility(View.GONE);
        }
        if (speechVolume != null) {
            speechVolume.setVisibility(View.GONE);
        }
        
        // Unmute system.
        SoundController.unmute();
    }
    
    protected void showIconButtons() {
        cancelButton.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        cancelImageButton.setVisibility(View.VISIBLE);
        submitImageButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * Hard-codes EditText size per orientation. Margins are raw pixels, not dp. Other orientations
     * keep the current params.
     */
    protected void updateLayoutForOrientation(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    Helper.dpToPx(400), Helper.dpToPx(130));
            params.setMargins(30, 0, 30, 15);
            editText.setLayoutParams(params);
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    Helper.dpToPx(240), Helper.dpToPx(100));
            params.setMargins(30, 0, 30, 10);
            editText.setLayoutParams(params);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (hasPendingReplacement) {
            hasPendingReplacement = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Required by text watcher interface.
    }

    protected void initViews() {
        submitButton = (Button) findViewById(R.id.buttonEditSubmit);
        submitImageButton = (ImageButton) findViewById(R.id.buttonEditSubmitImage);
        cancelButton = (Button) findViewById(R.id.buttonEditCancel);
        cancelImageButton = (ImageButton) findViewById(R.id.buttonEditCancelImage);

        // Combined button labels longer than 12 characters (for example long translated text)
        // switch the layout to icon buttons.
        if (cancelButton.getText().length() + submitButton.getText().length() > 12) {
            showIconButtons();
        }

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        submitImageButton.setOnClickListener(this);
        cancelImageButton.setOnClickListener(this);
    }

    protected void focusEditText() {
        // Focus on EditText.
        editText.requestFocus();

        // Hide keyboard.
        int keyboard = getResources().getConfiguration().hardKeyboardHidden;
        // The keyboard is hidden after a 100ms delay only when the hardware keyboard is not
        // reported as hidden; hiding it right after requestFocus can be undone when focus settles.
        if (keyboard != Configuration.HARDKEYBOARDHIDDEN_YES) {
            if (editText.isFocused()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideKeyboard(editText);
                    }
                }, 100);
            }
        }
    }

    protected void configureWindow() {
    }
    
    protected void setLayout() {
        if (Helper.isLightTheme()) {
            setContentView(R.layout.edit_note_light);
            getWindow().setBackgroundDrawableResource(R.color.gray_lighter);
            getWindow().setTitleColor(getResources().getColor(R.color.gray_darkest));
        } else {
            setContentView(R.layout.edit_note);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    /**
     * Puts back the text and cursor saved before the last speech insertion. The flag is cleared
     * first because setText fires afterTextChanged.
     */
    protected void restorePendingReplacement() {
        if (hasPendingReplacement) {
            hasPendingReplacement = false;

            editText.setText(pendingText);
            editText.setSelection(pendingSelection);
        }
    }

    public final boolean hasPendingReplacement() {
        return hasPendingReplacement;
    }

    public final void clearPendingReplacement() {
        this.hasPendingReplacement = false;
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * When called, onPause won't auto-save.
     */
    public final void setSkipSaveOnPause() {
        this.skipSaveOnPause = true;
    }
    
    /**
     * Switches the bar to indeterminate while waiting for the user to start speaking and back to a
     * determinate, recolored bar once speech begins. Each branch runs only on a state change.
     */
    protected final void updateProgressIndicator() {
        // Show indeterminate state (waiting on user to start speaking.)
        if (speechWaiting && !speechCountdown.isIndeterminate()) {
            speechCountdown.setIndeterminateDrawable(indeterminateDrawable);
            speechCountdown.setIndeterminate(true);
            speechCountdown.forceLayout();
        } else if (!speechWaiting && speechCountdown.isIndeterminate()) {
            speechCountdown.setIndeterminate(false);
            swapProgressDrawable();
            speechCountdown.forceLayout();
        }
    }
    
    /**
     * Picks the countdown length. When not paused, it uses defaultCountdownMs (10000ms) unless
     * long-silence mode is on and the user is not dictating. When paused, it uses the quick
     * silence duration while dictating, or else the long duration. In long-silence mode with no
     * dictation there is no countdown at all.
     */
    protected final void startCountdown() {
        int intervalMs;
        
        // On voice detection, use service value, otherwise default.
        if (!countdownPaused) {
            if (dictating || !Helper.isLongSilence()) {
                intervalMs = defaultCountdownMs;
            } else {
                return;
            }
        } else {
            if (dictating) {
                intervalMs = Helper.getSilenceDurationQuick();
            } else {
                if (!Helper.isLongSilence()) {
                    intervalMs = Helper.getSilenceDurationLong();
                } else {
                    return;
                }
            }
        }
        
        swapProgressDrawable();
        speechCountdown.setVisibility(View.VISIBLE);
        speechCountdown.setProgress(speechCountdown.getMax());
        cancelCountdown();
        // Interval equals duration, so the timer ticks once at the end.
        this.countdownTimer = new ProgressCountdownTimer(this, intervalMs, intervalMs);
        this.countdownTimer.start();
        countdownRunning = true;
    }
    
    /**
     * Ends dictation. A blank note is deleted through deleteIfEmpty by its sync time and closed.
     * Otherwise the result is set with continueResult so the caller can reopen in continuous mode.
     * A note continued from the list ends the same way. If the user was not dictating, speech only
     * stops and the activity stays open.
     */
    protected final void finishEditing() {
        // Hide the progress indicator.
        speechCountdown.setProgress(0);
        
        // Stop timer and end monitoring.
        boolean wasDictating = dictating || continueSpeech;
        stopSpeech();
        
        if (wasDictating) {
            // Clear out the note if blank.
            if (Helper.isBlank(editText.getText().toString())) {
                Helper.getDatabase().deleteIfEmpty(note.getId());
                finish();
            } else {
                // Submit the note for save and further editing.
                continueResult = true;
                setResultWithNote();
                finish();
            }
        }
    }
    
    protected final void cancelCountdown() {
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
        countdownRunning = false;
    }
    
    protected final void pauseSpeech() {
        stopSpeech();
    }
    
    protected final void saveState() {
        savedText = editText.getText().toString();
        savedSelection = editText.getSelectionStart();
    }
    
    /**
     * Rolls back to the last saveState and then saves again, so a second restore returns to the
     * same point.
     */
    protected final void restoreState() {
        editText.setText(savedText);
        editText.setSelection(savedSelection);
        saveState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 5468 is the request code for the recognizer started by Helper.startSpeechForNote. The
        // top match is inserted and all matches are kept as replacement options.
        if (requestCode == 5468 && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            Helper.setSpeechOptions(matches);
            insertFormattedText(matches.get(0), false);
        }
        
        // Cleared on every result, so autosave on pause works again after the speech activity
        // returns.
        skipSaveOnPause = false;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        String enteredText = this.editText.getText().toString();

        // A new note left blank is deleted through deleteIfEmpty by its sync time. Changed text asks
        // for confirmation and returns, so super.onBackPressed never runs while the dialog is
        // showing.
        if (isNewNote && Helper.isBlank(enteredText)) {
            // If the note was new and we navigated away, clear the note.
            Helper.getDatabase().deleteIfEmpty(this.note.getId());
        } else if (!originalText.equals(enteredText)) {
            // Prompt the user before discarding changes.
            String dialogMessage = getString(R.string.edit_note_msg_discard);
            DialogHelper.createBuilder(this)
                    .setIcon(R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.edit_note_msg_title))
                    .setMessage(dialogMessage)
                    .setPositiveButton(getString(R.string.text_button_yes), new EditNoteDiscardExitListener(this))
                    .setNegativeButton(getString(R.string.text_button_cancel), null)
                    .show();
            return;
        }
        
        super.onBackPressed();
    }

    /** Finishes the back press that onBackPressed held for its discard dialog. */
    protected final void exitEditor() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // The submit path sets skipSaveOnPause before finish because the result Intent already
        // carries the text; saving again in onPause would duplicate the update.
        if (this.submitButton.getId() == view.getId() || this.submitImageButton.getId() == view.getId()) {
            Analytics.getInstance().trackButtonPress("EditNoteSubmit");

            // Stop speech recognition
            stopSpeech();
            
            // Skip the auto-save on pause.
            skipSaveOnPause = true;
            // A new note handed back blank is deleted, as Back deletes it.
            if (isNewNote && Helper.isBlank(editText.getText().toString())) {
                Helper.getDatabase().deleteIfEmpty(note.getId());
            } else {
                setResultWithNote();
            }
            finish();
        } else if (cancelButton.getId() == view.getId() || cancelImageButton.getId() == view.getId()) {
            Analytics.getInstance().trackButtonPress("EditNoteCancel");

            // Stop speech recognition
            stopSpeech();
            
            // Determine if the note was edited.
            String enteredText = editText.getText().toString();

            if (!originalText.equals(enteredText)) {
                // Clicked Cancel, but edited. Prompt the user.
                String dialogMessage = getString(R.string.edit_note_msg_discard);
                DialogHelper.createBuilder(this)
                        .setIcon(R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.edit_note_msg_title))
                        .setMessage(dialogMessage)
                        .setPositiveButton(getString(R.string.text_button_yes), new EditNoteDiscardListener(this))
                        .setNegativeButton(getString(R.string.text_button_cancel), null)
                        .show();
            } else {
                // Did not edit, so return.
                finish();
            }
        } else if (this.speechButton.getId() == view.getId()) {
            // Start speech recognition.
            if (Helper.isSpeechContinuous()) {
                if (!speechRunning) {
                    Analytics.getInstance().trackButtonPress("EditNoteSpeechContinuous");
                    // No partial note is autosaved on pause while the speech service listens;
                    // stopSpeech turns autosave back on.
                    skipSaveOnPause = true;
                    startSpeech();
                } else {
                    Analytics.getInstance().trackButtonPress("EditNoteSpeechStop");
                    stopSpeech();
                }
            } else {
                // Start voice recognition intent.
                skipSaveOnPause = true;
                Analytics.getInstance().trackButtonPress("EditNoteSpeech");
                Helper.startSpeechForNote(this, null, true);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        updateLayoutForOrientation(config);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.setInputScreenOpen(true);

        configureWindow();
        setLayout();
        
        // Grab note intent and set value of editText to content.
        this.isNewNote = getIntent().getBooleanExtra("is_new_note", false);
        this.note = (Note) getIntent().getSerializableExtra("note_object");
        this.editText = (EditText) findViewById(R.id.noteEditText);

        // Baseline used by back, cancel and onPause to detect edits; reset by the menu save and
        // onResume.
        originalText = this.note.toString();

        this.editText.setText(originalText);
        this.editText.setSelection(editText.getText().length());
        // Added after setText so loading the note does not fire onTextChanged.
        this.editText.addTextChangedListener(this);

        // Enable speech input.
        speechButton = (ImageButton) findViewById(R.id.buttonSpeechAppend);
        speechButtonDrawable = speechButton.getDrawable();
        speechButtonBackground = speechButton.getBackground();
        speechPaddingTop = speechButton.getPaddingTop();
        speechPaddingRight = speechButton.getPaddingRight();
        speechPaddingBottom = speechButton.getPaddingBottom();
        speechPaddingLeft = speechButton.getPaddingLeft();
        
        // Get references to other controls and add onClick handlers
        initViews();
        
        if (Helper.isSpeechAvailable()) {
            speechButton.setOnClickListener(this);
        } else {
            speechButton.setVisibility(View.GONE);
        }
        
        // Listen for key events.
        editText.setOnKeyListener(new EditNoteKeyListener(this));

        // Set the height of the editText based on orientation.
        updateLayoutForOrientation(getResources().getConfiguration());
        
        // The countdown bars are only set up here. startCountdown uses them, so speech features
        // require continuous mode.
        if (Helper.isSpeechContinuous()) {
            // Initialization for continuous speech.
            progressBlue = getResources().getDrawable(R.drawable.progress_blue);
            progressYellow = getResources().getDrawable(R.drawable.progress_yellow);
            startRecognition = getIntent().getBooleanExtra("cmd_start_recognition", false);
            continueSpeech = getIntent().getBooleanExtra("cmd_continue_speech", false);
            isNewNote = getIntent().getBooleanExtra("is_new_note", false);
            speechCountdown = (ProgressBar) findViewById(R.id.speechCountdown);
            speechVolume = (ProgressBar) findViewById(R.id.speechVolume);
            indeterminateDrawable = speechCountdown.getIndeterminateDrawable();

            if (startRecognition) {
                if (!continueSpeech) {
                    // Setting prompt for continuous speech.
                    this.dictating = true;
                    this.hintShown = true;
                    editText.setHint(getString(R.string.prompt_speech));
                } else {
                    // Continuous appending speech input.
                    this.dictating = false;
                }
                
                startSpeech();
            }
        }

        if (!startRecognition) {
            this.focusEditText();
        }

        // Start the idle timer.
        startIdleTimer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.editmenu, menu);

        // The print item is always removed.
        menu.removeItem(R.id.edit_print);

        return true;
    }

    @Override
    public void onDestroy() {
        // A running speech service holds this messenger and the muted sound, so it is stopped
        // before the activity goes away.
        if (speechRunning) {
            stopSpeech();
        }
        
        Helper.setInputScreenOpen(false);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.edit_save: {
                Analytics.getInstance().trackUserAction("EditMenuSave");

                String editString = editText.getText().toString();
                note.setText(editString);
                Helper.updateNote(this, note);
                // Becomes the new baseline so back or cancel do not prompt about text that was
                // just saved.
                originalText = editString;
                break;
            }
            case R.id.edit_share: {
                Analytics.getInstance().trackUserAction("EditMenuShare");
                Helper.shareText(this, editText.getText().toString());
                break;
            }
            case R.id.edit_print: {
                Analytics.getInstance().trackUserAction("EditMenuPrint");
                Helper.printNote(this, note.toString());
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }

        return handled;
    }

    @Override
    public void onPause() {
        // Autosaves changed text unless a submit or speech launch set skipSaveOnPause.
        // savedOnPause tells onResume not to reset the baseline.
        if (!skipSaveOnPause) {
            String noteText = this.editText.getText().toString();

            if (!originalText.equals(noteText)) {
                this.note.setText(noteText);
                Helper.updateNote(this, this.note);
                savedOnPause = true;
            }
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // Take the Note object as the original text, this should already have been saved.
        if (!savedOnPause) {
            originalText = this.note.toString();
            resumedFromPause = false;
        } else {
            savedOnPause = false;
            resumedFromPause = true;
        }

        super.onResume();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        startIdleTimer();
    }

    /**
     * Opens the soft keyboard.
     * @param view the view that has focus.
     */
    
    public void showKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, 0);
    }

    /**
     * Custom EditText which draws the note line pattern under the text being edited.
     */
    public static class LinedEditText extends EditText {
        private Rect lineRect;
        private Paint linePaint;
        private boolean drawLines = false;

        /**
         * Constructor used for inflating the class via layout XML.
         * @param context the application context.
         * @param attrs the set of attributes from the inflated XML.
         */
        public LinedEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
            drawLines = Helper.isLinesMode();

            if (drawLines) {
                lineRect = new Rect();
                linePaint = new Paint();
                linePaint.setStyle(Paint.Style.STROKE);

                if (Helper.isLightTheme()) {
                    // ARGB: half-transparent black on light themes, quarter-transparent white on
                    // dark.
                    linePaint.setColor(0x80000000);
                } else {
                    linePaint.setColor(0x40FFFFFF);
                }
            }
        }

        /**
         * Draws the ruled lines and then the text contents.
         * @param canvas the canvas to draw the ruled lines onto.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            // Check to see if lines should be drawn.
            if (drawLines) {
                // Get the dimensions of the editText.
                int left = getLeftPaddingOffset();
                int right = left + getWidth();
                int top = getPaddingTop();
                int bottom = getPaddingBottom();
                int paddingLeft = getPaddingLeft();
                int paddingRight = getPaddingRight();
                int totalHeight = this.getHeight();

                // Verify the size of the canvas.
                int canvasHeight = totalHeight - top - bottom;
                int lineHeight = this.getLineHeight();
                // Integer division: only whole lines that fit are drawn. For example, 300px of
                // space with 48px lines gives 6 lines. A line height of 0 would throw here.
                int count = canvasHeight / lineHeight;

                for (int i = 0; i < count; i++) {
                    // Each line sits at the bottom of its text row, inside the horizontal padding.
                    canvas.drawLine(left + paddingLeft, top + (i + 1) * lineHeight, right - paddingRight,
                            top + (i + 1) * lineHeight, linePaint);
                }
            }

            // Draw the text contents over the ruled lines.
            super.onDraw(canvas);
        }
    }
}
