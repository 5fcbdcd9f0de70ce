/*
 * Password prompt that other screens open for a result. onCreate reads passthrough extras: an
 * action code, a list position, a string, a serialized note, the calling class name and a
 * use_normal flag. verifyPassword checks the typed text in one of three ways, chosen by the class
 * name, and on success stores it as the encryption key or the session key. On success the extras
 * are echoed back with RESULT_OK; on failure a toast is shown. Helper's input-screen-open flag is
 * set in onCreate and cleared in onDestroy.
 */
package com.almelin.android.listnote.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.almelin.analytics.Analytics;
import com.almelin.android.listnote.Helper;
import com.almelin.android.listnote.Note;
import com.almelin.android.listnotefree.R;

///////////////////////////////////////////////////////////////////////////////
//Activity Definition
///////////////////////////////////////////////////////////////////////////////
public class PasswordEntry extends BaseActivity implements View.OnClickListener, View.OnKeyListener {
  /**
   * Text and image versions of both buttons. onCreate chooses which pair is visible.
   */
  private Button submitButton;
  private Button cancelButton;
  private ImageButton submitImageButton;
  private ImageButton cancelImageButton;
  private Resources resources;
  protected EditText passwordField;
  /**
   * Caller's code, echoed back unchanged on success; it defaults to 0.
   */
  private int actionCode;
  /**
   * Echoed back on success; it defaults to -1 when the caller sends none.
   */
  private int listPosition;
  /**
   * Outcome of the last verifyPassword call. The key-up branch of onKey reads it to choose between
   * finishing and clearing the field.
   */
  private boolean passwordCorrect = false;
  private Note note;
  /**
   * Simple class name of the caller. It must be supplied, because onCreate and verifyPassword call
   * equals on it.
   */
  private String className;
  /**
   * Read only on the ListNoteBackup path and for the title.
   */
  private boolean useNormal;
  private String passthroughString;

  /**
   * Two callers use isPasswordCorrect with setEncryptionKey: ListNoteBackup with use_normal, and
   * any caller other than the two backup screens. ListNoteBackup without use_normal, and
   * BackupActivity, use checkPasswordMatch(input, true) with setSessionKey. Remember-password is
   * honoured on every path except BackupActivity.
   */
  private void verifyPassword() {
    boolean passed = false;

    if (className.equals(ListNoteBackup.class.getSimpleName())) {
      String input = passwordField.getText().toString();

      if (useNormal) {
        if (Helper.isPasswordCorrect(input)) {
          passwordCorrect = true;
          passed = true;
          Helper.setEncryptionKey(input);

          if (Helper.isRememberPassword()) {
            Helper.setPasswordRemembered(true);
          }
        } else {
          passwordCorrect = false;
        }
      } else {
        if (Helper.checkPasswordMatch(input, true)) {
          passwordCorrect = true;
          passed = true;
          Helper.setSessionKey(input);

          if (Helper.isRememberPassword()) {
            Helper.setPasswordRemembered(true);
          }
        } else {
          passwordCorrect = false;
        }
      }
    } else if (className.equals(BackupActivity.class.getSimpleName())) {
      String input = passwordField.getText().toString();

      if (Helper.checkPasswordMatch(input, true)) {
        passwordCorrect = true;
        passed = true;
        Helper.setSessionKey(input);
      } else {
        passwordCorrect = false;
      }
    } else {
      String input = passwordField.getText().toString();
      if (Helper.isPasswordCorrect(input)) {
        passwordCorrect = true;
        passed = true;
        Helper.setEncryptionKey(input);

        if (Helper.isRememberPassword()) {
          Helper.setPasswordRemembered(true);
        }
      } else {
        passwordCorrect = false;
      }
    }

    if (passed) {
      // The result carries the caller's extras back, and the note is added only when one was
      // passed in.
      Intent resultIntent = new Intent();
      resultIntent.putExtra("passthrough_action_code", actionCode);
      if (note != null) {
        resultIntent.putExtra("note_serialized", note);
      }
      resultIntent.putExtra("list_position", listPosition);
      resultIntent.putExtra("passthrough_string", passthroughString);
      setResult(Activity.RESULT_OK, resultIntent);
      Analytics.getInstance().trackUserAction("PasswordCorrect");
    } else {
      Toast.makeText(this, getString(R.string.msg_pwd_incorrect_input), Toast.LENGTH_LONG).show();
      Analytics.getInstance().trackUserAction("PasswordIncorrect");
    }
  }

  public void onClick(View v) {
    // Submit verifies and then always finishes, so a wrong password entered via the button shows
    // the toast and closes the prompt. Cancel only finishes.
    if (submitButton.getId() == v.getId() || submitImageButton.getId() == v.getId()) {
      verifyPassword();
      finish();
    } else if (cancelButton.getId() == v.getId() || cancelImageButton.getId() == v.getId()) {
      Analytics.getInstance().trackUserAction("Cancel");
      finish();
    }
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Paired with the reset in onDestroy; MyPreferencesActivity.onResume reads this flag.
    Helper.setInputScreenOpen(true);

    this.resources = getResources();

    if (Helper.isLightTheme()) {
      setContentView(R.layout.password_entry_light);
      getWindow().setBackgroundDrawableResource(R.color.gray_lighter);
      getWindow().setTitleColor(resources.getColor(R.color.gray_darkest));
    } else {
      setContentView(R.layout.password_entry);
    }

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

    // Missing extras fall back to 0 for the action code, -1 for the position, and false for
    // use_normal.
    actionCode = getIntent().getIntExtra("passthrough_action_code", 0);
    listPosition = getIntent().getIntExtra("list_position", -1);
    passthroughString = getIntent().getStringExtra("passthrough_string");
    note = (Note)getIntent().getSerializableExtra("note_serialized");
    className = getIntent().getStringExtra("class_name");
    useNormal = getIntent().getBooleanExtra("use_normal", false);

    passwordField = (EditText)this.findViewById(R.id.passwordEditText);
    submitButton = (Button)this.findViewById(R.id.buttonSubmit);
    submitImageButton = (ImageButton)this.findViewById(R.id.buttonSubmitImage);
    cancelButton = (Button)this.findViewById(R.id.buttonCancel);
    cancelImageButton = (ImageButton)this.findViewById(R.id.buttonCancelImage);

    // When the two labels together exceed 12 characters, for example 7 plus 6 = 13, the text
    // buttons are hidden and the image buttons are shown instead.
    int charCount = cancelButton.getText().length() + submitButton.getText().length();

    if (charCount > 12) {
      cancelButton.setVisibility(View.GONE);
      submitButton.setVisibility(View.GONE);

      cancelImageButton.setVisibility(View.VISIBLE);
      submitImageButton.setVisibility(View.VISIBLE);
    }

    // Listeners are attached to all four buttons, so whichever pair is visible works.
    submitButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    submitImageButton.setOnClickListener(this);
    cancelImageButton.setOnClickListener(this);

    // The image buttons carry the submit and cancel labels as content descriptions.
    submitImageButton.setContentDescription(resources.getString(R.string.text_button_submit));
    cancelImageButton.setContentDescription(resources.getString(R.string.text_button_cancel));

    passwordField.setOnKeyListener(this);

    // The title changes only for the two backup callers, and only when Helper.checkPassword() is
    // false. use_normal picks the msg_pwd_enter_curr string over msg_pwd_enter_old.
    boolean showBackupTitle = (className.equals(ListNoteBackup.class.getSimpleName()) || className.equals(BackupActivity.class.getSimpleName())) && !Helper.checkPassword();

    if (showBackupTitle) {
      if (useNormal) {
        setTitle(getString(R.string.msg_pwd_enter_curr));
      } else {
        setTitle(getString(R.string.msg_pwd_enter_old));
      }
    }
  }

  @Override
  public void onDestroy() {
    Helper.setInputScreenOpen(false);

    super.onDestroy();
  }

  /**
   * Key down verifies and key up acts on the outcome: success finishes, while failure clears the
   * field and posts ResetPasswordRunnable after 100 ms. Both halves are consumed, and unlike the
   * submit button, a wrong password here keeps the prompt open.
   */
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    boolean processed = false;

    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        verifyPassword();
        processed = true;
      } else if (KeyEvent.ACTION_UP == event.getAction()) {
        if (passwordCorrect) {
          finish();
        } else {
          passwordField.setText("");
          new Handler().postDelayed(new ResetPasswordRunnable(this), 100L);
        }

        processed = true;
      }
    }

    return processed;
  }
}
