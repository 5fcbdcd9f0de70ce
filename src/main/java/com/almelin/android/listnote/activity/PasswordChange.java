/*
 * Screen for setting a new password. onCreate hides the old-password row and sets skipOldPassword
 * when the stored verifier is blank or equals the default verifier. A click on the change button
 * checks, in order, the old password unless that check is skipped, that the new one is neither
 * blank nor the literal "password", and that the confirmation matches. A toast reports the first
 * failure. When all checks pass, a PasswordChangeTask is started with the old and new passwords.
 */
package com.almelin.android.listnote.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.almelin.android.listnote.Helper;
import com.almelin.android.listnotefree.R;

///////////////////////////////////////////////////////////////////////////////
// Activity Definition
///////////////////////////////////////////////////////////////////////////////
public class PasswordChange extends BaseActivity implements View.OnClickListener {
  private Button changeButton;
  private EditText oldPasswordField;
  private EditText newPasswordField;
  private EditText confirmPasswordField;
  private LinearLayout oldPasswordLayout;
  /**
   * True when no real password is stored yet. It is set only in onCreate.
   */
  private boolean skipOldPassword;

  public PasswordChange() {
    skipOldPassword = false;
  }

  public void onClick(View v) {
    if (v.getId() == changeButton.getId()) {
      boolean noError = true;
      String oldPass = oldPasswordField.getText().toString();
      String newPass = newPasswordField.getText().toString();
      String confPass = confirmPasswordField.getText().toString();

      // The checks form an else-if chain, so only the first failure is reported. For example, a
      // wrong old password together with mismatched new ones shows only the incorrect-password
      // toast.
      if (!Helper.isPasswordCorrect(oldPass) && !skipOldPassword) {
        noError = false;
        Toast.makeText(this, getString(R.string.msg_pwd_incorrect), Toast.LENGTH_LONG).show();
      } else if (Helper.isBlank(newPass) || "password".equals(newPass)) {
        noError = false;
        Toast.makeText(this, getString(R.string.msg_pwd_invalid), Toast.LENGTH_LONG).show();
      } else if (!confPass.equals(newPass)) {
        noError = false;
        Toast.makeText(this, getString(R.string.msg_pwd_nomatch), Toast.LENGTH_LONG).show();
      }

      if (noError) {
        newPass = newPasswordField.getText().toString();
        oldPass = oldPasswordField.getText().toString();

        // A blank old password is sent to the task as the literal "password", the same value that
        // is rejected as a new password.
        if (Helper.isBlank(oldPass)) {
          oldPass = "password";
        }

        // The task receives its arguments in the order old password, then new password.
        new PasswordChangeTask(this).execute(oldPass, newPass);
      }
    }
  }

  public void onConfigurationChanged(Configuration inNewConfig) {
    super.onConfigurationChanged(inNewConfig);
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    this.setContentView(R.layout.password_change);

    changeButton = (Button)this.findViewById(R.id.buttonChangePassword);
    oldPasswordLayout = (LinearLayout)this.findViewById(R.id.layoutPasswordOld);
    oldPasswordField = (EditText)this.findViewById(R.id.editPasswordOld);
    newPasswordField = (EditText)this.findViewById(R.id.editPasswordNew);
    confirmPasswordField = (EditText)this.findViewById(R.id.editPasswordConfirm);

    changeButton.setOnClickListener(this);

    // No old password is asked for when the stored verifier is blank or still equals the default
    // verifier.
    boolean noOldPassword = Helper.isBlank(Helper.getPcodeVerifier());

    if (!noOldPassword) {
      noOldPassword = Helper.getDefaultVerifier().equals(Helper.getPcodeVerifier());
    }

    if (noOldPassword) {
      oldPasswordLayout.setVisibility(View.GONE);
      skipOldPassword = true;
    }
  }
}
