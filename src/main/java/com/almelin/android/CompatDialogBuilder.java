package com.almelin.android;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A themed AlertDialog.Builder whose setIcon(int) ignores the id and returns this, so an icon
 * given by resource id is not shown.
 */
final class CompatDialogBuilder extends AlertDialog.Builder {

    public CompatDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public final AlertDialog.Builder setIcon(int iconId) {
        return this;
    }

}
