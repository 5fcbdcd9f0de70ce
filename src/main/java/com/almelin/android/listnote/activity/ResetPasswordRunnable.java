package com.almelin.android.listnote.activity;

/**
 * Holds the PasswordEntry whose field it resets.
 */
final class ResetPasswordRunnable implements Runnable {
  final PasswordEntry activity;

  ResetPasswordRunnable(PasswordEntry activity) {
    this.activity = activity;
  }

  /**
   * Clears the password field once the key event is over and focuses it for a retry.
   */
  public final void run() {
    activity.passwordField.setText("");
    // Focus goes back to the field so a retry needs no extra tap.
    activity.passwordField.requestFocus();
  }
}
