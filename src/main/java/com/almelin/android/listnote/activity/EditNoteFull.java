/*
 * Full-screen form of the note editor: it reuses EditNote's speech, save and lifecycle flow but
 * supplies its own window setup, layout and buttons. Each speech insertion goes through
 * setPendingReplacement, which reveals a discard button, narrows the speech button and, when more
 * than one speech option is stored, shows a replacements button. A later edit, a discard click or
 * a chosen replacement returns the buttons to their default layout through resetSpeechButtons.
 * onCreate must let the base onCreate build the views before it looks up the extra buttons and
 * layout parameters.
 */
package com.almelin.android.listnote.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.almelin.analytics.Analytics;
import com.almelin.android.listnote.Helper;
import com.almelin.android.listnotefree.R;

public class EditNoteFull extends EditNote {
    protected ImageButton discardSpeechButton;
    protected ImageButton replacementsButton;
    private LinearLayout editLayout;
    private AdView adView;
    private LinearLayout adContainer;
    
    LinearLayout.LayoutParams buttonLayoutParams;
    private final int defaultButtonWidth = 156;
    private final int narrowButtonWidth = 80;

    /**
     * Restores the default layout: speech button 156dp wide with no right margin, discard and
     * replacements buttons hidden. buttonLayoutParams is one shared object, so it is mutated and
     * then reassigned to make the speech button pick up the change.
     */
    private void resetSpeechButtons() {
        discardSpeechButton.setVisibility(View.GONE);
        this.buttonLayoutParams.width = Helper.dpToPx(defaultButtonWidth);
        this.buttonLayoutParams.rightMargin = 0;
        speechButton.setLayoutParams(buttonLayoutParams);
        replacementsButton.setVisibility(View.GONE);
    }

    @Override
    protected final void showIconButtons() {
        submitButton.setVisibility(View.GONE);
        submitImageButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected final void updateLayoutForOrientation(Configuration config) {
    }

    @Override
    protected final void setPendingReplacement(String pendingText, int pendingSelection) {
        // The base method stores the text and cursor from before the insertion, so discard can
        // bring them back.
        super.setPendingReplacement(pendingText, pendingSelection);

        // Show the discard button and shrink the speech button.
        discardSpeechButton.setVisibility(View.VISIBLE);
        buttonLayoutParams.width = Helper.dpToPx(narrowButtonWidth);
        buttonLayoutParams.rightMargin = Helper.dpToPx(10);
        speechButton.setLayoutParams(buttonLayoutParams);

        // Needs at least two stored options; a list of size 1 keeps the button hidden.
        if (Helper.getSpeechOptions() != null && Helper.getSpeechOptions().size() > 1) {
            replacementsButton.setVisibility(View.VISIBLE);
        } else {
            replacementsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Does not call super, so clearPendingReplacement does the flag reset. The base insertAtCursor
     * calls setText before setPendingReplacement, so the insertion's own change clears only the
     * earlier pending state and the new controls stay visible.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (hasPendingReplacement()) {
            // User edited text after a speech replacement; hide the replacement controls.
            resetSpeechButtons();
            clearPendingReplacement();
        }
    }

    /**
     * Does not call super. The icon switch depends only on the submit label plus 3, e.g. an
     * 8-character label gives 11 > 10 and shows icons.
     */
    @Override
    protected final void initViews() {
        submitButton = (Button) findViewById(R.id.buttonEditSubmit);
        submitImageButton = (ImageButton) findViewById(R.id.buttonEditSubmitImage);
        cancelButton = (Button) findViewById(R.id.buttonEditCancel);
        cancelImageButton = (ImageButton) findViewById(R.id.buttonEditCancelImage);

        submitButton.setText(getString(R.string.text_button_done));
        // The view with the print id serves as the replacements button.
        replacementsButton = (ImageButton) findViewById(R.id.buttonEditPrint);
        replacementsButton.setVisibility(View.GONE);

        if ((submitButton.getText().length() + 3) > 10) {
            showIconButtons();
        }

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        submitImageButton.setOnClickListener(this);
        cancelImageButton.setOnClickListener(this);
        replacementsButton.setOnClickListener(this);
    }

    @Override
    protected final void focusEditText() {
        super.focusEditText();
    }

    /**
     * Calls the base restore, which skips resetSpeechButtons; the following insertion sets a new
     * pending state and shows the controls again. insertFormattedAtEnd inserts at the restored
     * cursor, not at the end of the text.
     */
    protected final void restoreAndInsert(String word) {
        super.restorePendingReplacement();
        insertFormattedAtEnd(word);
    }

    @Override
    protected final void configureWindow() {
        // Remove the application title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected final void setLayout() {
        if (Helper.isLightTheme()) {
            setContentView(R.layout.edit_note_full_light);
        } else {
            setContentView(R.layout.edit_note_full);
        }
    }

    @Override
    protected final void restorePendingReplacement() {
        super.restorePendingReplacement();
        resetSpeechButtons();
    }

    /**
     * The base handler runs first for submit, cancel and speech clicks; only the two extra buttons
     * are handled here.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        
        if (this.replacementsButton.getId() == view.getId()) {
            // Speech stops before the dialog opens. The dialog gets the pending text up to the
            // saved cursor, i.e. the text that preceded the insertion.
            pauseSpeech();

            Analytics.getInstance().trackButtonPress("SpeechReplacements");
            Helper.showReplaceDialog(this, pendingText.substring(0, pendingSelection),
                    new EditNoteFullTextListener(this));
            
        } else if (this.discardSpeechButton.getId() == view.getId()) {
            Analytics.getInstance().trackButtonPress("SpeechDiscard");
            restorePendingReplacement();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate inflates the layout and calls this class's initViews, so
        // replacementsButton exists before the lookups below.
        super.onCreate(savedInstanceState);
        
        // Edit layout to add new Buttons.
        editLayout = (LinearLayout) findViewById(R.id.linearLayoutEdit1);

        // General edit buttons.
        discardSpeechButton = (ImageButton) findViewById(R.id.buttonEditSpeechDiscard);
        discardSpeechButton.setOnClickListener(this);

        // Created before resetSpeechButtons, which writes into it.
        this.buttonLayoutParams = new LinearLayout.LayoutParams(Helper.dpToPx(defaultButtonWidth), ViewGroup.LayoutParams.WRAP_CONTENT);

        // Reset the speech button layout.
        resetSpeechButtons();

        // Only the submit control is shown; cancelling is left to Back.
        cancelButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.rightMargin = Helper.dpToPx(10);
        submitButton.setLayoutParams(params);
        submitImageButton.setLayoutParams(params);

        resetSpeechButtons();

        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams replaceParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (Helper.isLightTheme()) {
            editParams.topMargin = Helper.dpToPx(0);
        } else {
            editParams.topMargin = Helper.dpToPx(4);
        }

        editParams.bottomMargin = Helper.dpToPx(0);
        replaceParams.leftMargin = Helper.dpToPx(10);

        editLayout.setLayoutParams(editParams);
        replacementsButton.setLayoutParams(replaceParams);

        // Show a Google Play ad.
        adContainer = (LinearLayout) findViewById(R.id.adContainer);

        // The banner is created and loaded only when isRateReminder returns true; otherwise
        // adContainer stays empty.
        if (Helper.isRateReminder()) {
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.SMART_BANNER);

            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }
}
