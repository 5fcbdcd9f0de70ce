/*
 * Pairs a button label with its click listener for DialogHelper.createDialog. A null listener is
 * replaced by a NoOpClickListener, so getListener never returns null.
 */
package com.almelin.android;

import android.content.DialogInterface;

public final class DialogButton {

    private String text;
    private DialogInterface.OnClickListener listener;

    public DialogButton(String text, DialogInterface.OnClickListener listener) {
        this.listener = listener == null ? new NoOpClickListener(this) : listener;
        this.text = text;
    }

    public final String getText() {
        return text;
    }

    public final DialogInterface.OnClickListener getListener() {
        return listener;
    }

}
