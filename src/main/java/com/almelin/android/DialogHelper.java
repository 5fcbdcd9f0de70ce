/*
 * Builds AlertDialog builders that match the app's theme. On Honeycomb and later, createBuilder
 * picks Holo dark or light from Helper.isLightTheme and uses CompatDialogBuilder; older devices
 * get a plain builder. createDialog adds a title, a message and an optional positive button, then
 * returns the builder unshown so callers can add more before showing it.
 */
package com.almelin.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.almelin.android.listnote.Helper;

public final class DialogHelper {

    public static AlertDialog.Builder createBuilder(Context context) {
        AlertDialog.Builder builder;
        boolean atLeastHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        if (atLeastHoneycomb) {
            int theme = !Helper.isLightTheme() ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT;
            builder = new CompatDialogBuilder(context, theme);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        return builder;
    }

    public static AlertDialog.Builder createDialog(Context context, String title, String message, DialogButton dialogButton) {
        AlertDialog.Builder builder = createBuilder(context);
        builder.setTitle(title).setMessage(message);
        // When dialogButton is null, the dialog gets no positive button.
        if (dialogButton != null)
            builder.setPositiveButton(dialogButton.getText(), dialogButton.getListener());
        return builder;
    }

    public static DialogButton createButton(String text, DialogInterface.OnClickListener listener) {
        return new DialogButton(text, listener);
    }

}
