package com.almelin.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.almelin.android.listnote.Helper;

public final class DialogHelper {

    public static AlertDialog.Builder createBuilder(Context context) {
        AlertDialog.Builder builder;
        // API 11 and above get the themed builder; older versions get the plain one.
        boolean greaterThanHoneycombBool = !(Build.VERSION.SDK_INT < 11);
        if (greaterThanHoneycombBool) {
            // Theme 2 is used for the dark setting and 3 for the light one.
            int defaultTheme = !Helper.isLightTheme() ? 2 : 3;
            builder = new CompatDialogBuilder(context, defaultTheme);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        return builder;
    }

    public static AlertDialog.Builder createDialog(Context context, String s, String s1, DialogButton dialogButton) {
        AlertDialog.Builder builder = createBuilder(context);
        builder.setTitle(s).setMessage(s1);
        // With a null button the dialog has no positive button at all.
        if (dialogButton != null)
            builder.setPositiveButton(dialogButton.getText(), dialogButton.getListener());
        return builder;
    }

    public static DialogButton createButton(String s, DialogInterface.OnClickListener dialogInterface) {
        return new DialogButton(s, dialogInterface);
    }

}
